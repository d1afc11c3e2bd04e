/*
 * Wraps a byte payload in 0xC0 frame flags and escapes any flag or escape bytes inside it, or
 * reverses that. escape output fed to unescape gives back the original payload. unescape rejects
 * malformed frames by returning null rather than throwing.
 */
package device.protocol;

import java.io.ByteArrayOutputStream;

public class FrameCodec {
    public static final byte frameFlag = (byte)0xC0;//C0表示帧标志
    public static final byte escapeByte = (byte)0xDB; //DB表示转义字符,如果数据中出现了C0,则使用 DBDC进行替换,如果数据中出现了 DB,则使用 DBDD进行替换
    public static final byte escapedFlag = (byte)0xDC;
    public static final byte escapedEscape = (byte)0xDD;


    /**
     * Strips the outer flags and undoes escaping, returning null if either end is not 0xC0 or an
     * escape byte is not followed by DC or DD. The input must hold at least one byte. A lone 0xC0
     * counts as both flags and yields an empty array.
     */
    public static byte[] unescape(byte[] data){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = data.length;
        if(data[0]!=frameFlag| data[length-1]!=frameFlag)return null;
        for(int i = 1; i<length-1;i++){
            if(data[i]==escapeByte){
                // The i < length-2 check makes a DB sitting just before the closing flag invalid,
                // because no escaped byte can follow it inside the frame.
                if(i < length-2 && data[i+1] == escapedFlag){
                    out.write(frameFlag);
                    i++;
                }else{
                    if(i < length-2 && data[i + 1]==escapedEscape){
                        out.write(escapeByte);
                        i++;
                    }else{
                        return null;
                    }
                }
            }else{
                out.write(data[i]);
            }
        }
        return out.toByteArray();
    }

    /**
     * Example: {0x01, 0xC0, 0xDB} becomes {C0, 01, DB, DC, DB, DD, C0}. An empty payload gives
     * just {C0, C0}.
     */
    public static byte[] escape(byte[] data){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(frameFlag);
        for(byte d : data){
            if(d == frameFlag){
                out.write(escapeByte);
                out.write(escapedFlag);
            }else{
                if(d == escapeByte){
                    out.write(escapeByte);
                    out.write(escapedEscape);
                }else{
                    out.write(d);
                }
            }
        }
        out.write(frameFlag);
        return out.toByteArray();
    }

}
