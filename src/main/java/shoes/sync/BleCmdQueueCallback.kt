package shoes.sync

// 实时通讯的回调接口类
interface BleCmdQueueCallback {
    // 描述:发送回调 byte [] bt 回调消息内容
    fun sendCmd(bt: ByteArray)
}
