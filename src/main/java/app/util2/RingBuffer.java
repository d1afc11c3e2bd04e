/*
 * Stores bytes in a fixed array used as a circular FIFO. Writes fill from writePos, reads and
 * skips consume from readPos, and both pointers wrap to index 0 at the array end. Because readPos
 * equals writePos both when empty and when full, freeSize alone records how much is stored, and
 * every pointer move must adjust it. With growth enabled, a write that does not fit moves the data
 * into a larger buffer and takes over its state.
 */
package app.util2;

/**
 * 环形缓冲区
 */
public class RingBuffer {
    public byte[] buffer;
    /**
     * Next byte to read; after a read that ends at the array end it can equal capacity, and the
     * next read then starts from index 0.
     */
    public int readPos;
    /**
     * Next free slot; it can likewise reach capacity and is wrapped by the next write.
     */
    public int writePos;
    public int capacity;
    /** 剩余空间 */
    public int freeSize;

    /** 空间不足时是否自动扩容 */
    public boolean overwritable;
    /**
     * Writes, reads, readAll, clone, peek, skip and writeAt hold this lock while they change the pointers or the
     * array.
     */
    public final Object lock = new Object();

    /**
     * 初始化环形缓冲区
     * @param capacity 缓冲区容量
     */
    public RingBuffer(int capacity) {
        this(capacity, false);
    }

    public RingBuffer(int capacity, boolean overwritable) {
        reset(capacity, overwritable);
    }

    /**
     * Capacity equals the input length, so the buffer starts full with no free space; null or
     * empty input gives a zero-capacity buffer.
     */
    public RingBuffer(byte... bytes) {
        if (bytes == null || bytes.length == 0) {
            reset(0, false);
        } else {
            reset(bytes.length, false);
            write(bytes);
        }
    }

    /**
     * 写数据到缓冲区
     * 注意：如果写入时空间不够，并且不允许扩容，则写入失败
     * @param bytes 要写的数据
     * @return 0 成功, -1 失败
     */
    public int write(byte... bytes) {
        if (bytes == null || bytes.length == 0) {
            return -1;
        }
        return writeBytes(bytes.length, bytes);
    }

    /**
     * 写数据到缓冲区
     * @param length 要写入的长度
     * @param bytes 要写的数据
     * @return 0 成功, -1 失败
     */
    public int writeBytes(int length, byte... bytes) {
        // Only the first length bytes of bytes are written, so the array must hold at least that
        // many.
        synchronized (lock) {
            if (bytes == null || bytes.length == 0) {
                return -1;
            }
            if (length > freeSize) {
                if (overwritable) {
                    // The new size is the larger of the exact need and double the capacity:
                    // capacity 4 with 1 free and 3 to write gives max(6, 8) = 8. readAll drains
                    // the stored bytes into the new buffer first, so they stay ahead of the new
                    // ones.
                    int newCapacity = Math.max(length - freeSize + this.capacity, 2 * this.capacity);
                    RingBuffer ringBuffer = new RingBuffer(newCapacity, overwritable);
                    ringBuffer.write(readAll());
                    ringBuffer.writeBytes(length, bytes);
                    restoreFrom(ringBuffer);
                    return 0;
                } else {
                    return -1;
                }
            }

            // 判断是否缓冲区真正有长度为length的空间 （true环形，false顺序）
            // 缓冲区有点像右箭头，读指针在尾部，写指针在箭头，读写之间的空白区可能是顺序也可能是环形
            if (writePos >= readPos && (capacity-writePos) < length) {
                // 放不下整个数组，则环写
                int tail = capacity-writePos;
                // Splits at the array end: with capacity 8, readPos 5, writePos 6 and 4 bytes to
                // write, two go to 6..7, two go to 0..1, and writePos becomes 2. When writePos is
                // below readPos the free space is one gap, and the else branch copies directly.
                int head = length-tail;
                // tail is 0 when writePos already equals capacity, so all bytes then go to the
                // start.
                if (tail != 0) {
                    System.arraycopy(bytes, 0, buffer, writePos, tail);
                }
                if (head != 0) {
                    System.arraycopy(bytes, tail, buffer, 0, head);
                }
                writePos = head;
            } else {
                //放得下整个数组
                System.arraycopy(bytes, 0, buffer, writePos, length);
                // This can leave writePos equal to capacity; the next write wraps it.
                writePos = writePos + length;
            }
            freeSize -= length;
            return 0;
        }
    }

    /**
     * 写入数据到指定的绝对位置，不改变读写指针
     * @param offset 距离读指针的偏移量
     * @param bytes 要写入的数据
     * @return 0=写成功，-1=无法写入指定位置
     */
    public int writeAt(int offset, byte[] bytes) {
        synchronized (lock) {
            // offset counts from readPos, and the whole range must lie inside the stored bytes, so
            // this only overwrites data and never changes the size or the pointers.
            if(bytes == null || offset + bytes.length > getSize()) {
                return -1;
            }
            int p = readPos + offset; //写的绝对位置
            if (p >= capacity) {
                p -= capacity;
            }
            // A split is needed only when the stored data wraps past the array end and the target
            // range crosses that end.
            if (readPos >= writePos && p <= (capacity-1) && (p + bytes.length) > (capacity-1))
            {
                // 记录实际环形读写
                int tail = capacity-p;
                int head = bytes.length-tail;
                if (tail != 0) {
                    System.arraycopy(bytes, 0, buffer, p, tail);
                }
                if (head != 0) {
                    System.arraycopy(bytes, tail, buffer, 0, head);
                }
            }
            else
            {
                System.arraycopy(bytes, 0, buffer, p, bytes.length);
            }
            return 0;
        }
    }

    /**
     * 将另一个缓冲区中的数据加入本缓冲区，不改变源缓冲区
     * @param bytes 要加入的数据
     * @return 加入数据成功, 0 成功, -1 失败
     */
    public int appendFrom(RingBuffer bytes) {
        if (bytes == null || bytes.getSize() == 0) {
            return -1;
        }
        // The source is cloned so that readAll drains only the copy.
        return write(bytes.clone().readAll());
    }

    /**
     * 读取指定长度的数据到本地，并删除已读数据
     * @param length 要读取的数据长度
     * @return 实际读出的数据字节数组，数据不足时返回null
     */
    public byte[] read(int length) {
        synchronized (lock) {
            // Asking for more than is stored gives null and changes nothing.
            if (length > capacity-freeSize) {
                return null;
            }
            byte[] bytes = new byte[length];
            if (readPos >= writePos && (capacity-readPos) < length)
            {
                // 读的数据不连续的话
                int tail = capacity-readPos;
                // Same split as a write: in an 8-byte buffer, reading 4 from readPos 6 takes 6..7
                // and then 0..1, leaving readPos at 2.
                int head = length-tail;
                if (tail != 0){
                    System.arraycopy(buffer, readPos, bytes, 0, tail);
                }
                if (head != 0) {
                    System.arraycopy(buffer, 0, bytes, tail, head);
                }
                readPos = head;
            }
            else//读的数据连续
            {
                System.arraycopy(buffer, readPos, bytes, 0, length);
                readPos = readPos + length;
            }
            freeSize += length;
            return bytes;
        }
    }

    /**
     * 读取缓冲区中的数据，但是不移动读指针
     * @param length 要读取的数据长度
     * @return 实际读出的数据字节数组
     */
    public byte[] peek(int length) {
        // Copies exactly as read does but moves neither readPos nor freeSize, so the next read
        // returns the same bytes.
        synchronized (lock) {
            if (length > capacity-freeSize) {
                return null;
            }

            byte[] bytes = new byte[length];
            if (readPos >= writePos && (capacity-readPos) < length) {
                // 读的数据不连续的话
                int tail = capacity-readPos;
                int head = length-tail;
                if (tail != 0){
                    System.arraycopy(buffer, readPos, bytes, 0, tail);
                }
                if (head != 0) {
                    System.arraycopy(buffer, 0, bytes, tail, head);
                }
            }
            else//读的数据连续
            {
                System.arraycopy(buffer, readPos, bytes, 0, length);
            }
            return bytes;
        }
    }

    /**
     * 读一个字节
     * @return 读到的字节
     */
    public byte readByte() {
        // An empty buffer gives 0, which looks the same as a stored zero byte; readByteOr lets the
        // caller choose the fallback.
        byte[] bytes = read(1);
        if (bytes == null || bytes.length != 1) {
            return 0;
        }
        return bytes[0];
    }

    /**
     * 读一个字节，没有读到返回默认值defaultValue
     * @param defaultValue 默认值
     * @return 读到的或默认值
     */
    public byte readByteOr(byte defaultValue) {
        byte[] bytes = read(1);
        if (bytes == null || bytes.length != 1) {
            return defaultValue;
        }
        return bytes[0];
    }

    /**
     * 跳过length字节长度
     * @param length 要跳过的位置
     */
    public void skip(int length) {
        // Moves readPos exactly as read would, without copying; a length beyond the stored size is
        // ignored.
        synchronized (lock) {
            if (length > capacity-freeSize) {
                return;
            }
            if(readPos >= writePos && (capacity-readPos) < length) {
                readPos = length-(capacity-readPos);
            } else {
                readPos = readPos+length;
            }
            freeSize += length;
        }
    }

    /**
     * 读取缓冲区所有数据
     * @return 缓冲区的数据
     */
    public byte[] readAll() {
        synchronized (lock) {
            // The lock is reentrant, so the synchronized block inside read does not wait. An empty
            // buffer yields an empty array.
            return read(getSize());
        }
    }

    /**
     * 获取缓冲区容量
     * @return 缓冲区容量
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * 判断剩余空间是否等于容量，即缓冲区中没有数据
     * @return true: 剩余空间等于容量  false: 有数据
     */
    public boolean isFull() {
        synchronized (lock) {
            return freeSize == capacity;
        }
    }

    /**
     * 获取当前数据大小
     * @return 当前数据的大小
     */
    public int getSize() {
        // Reads the fields without the lock, so a value taken during another thread's write may be
        // stale.
        return capacity - freeSize;
    }

    /**
     * 获取剩余空间
     * @return 剩余空间大小
     */
    public int getFreeSpace() {
        return freeSize;
    }

    /**
     * 重置缓冲区
     * @param capacity 缓冲区大小
     * @param overwrite 空间不足时是否自动扩容
     */
    private void reset(int capacity, boolean overwrite) {
        // Used by the constructors to allocate a fresh array and mark it empty.
        buffer = new byte[capacity];
        this.capacity = capacity;
        readPos = 0;
        writePos = 0;
        freeSize = capacity;
        overwritable = overwrite;
    }

    private void restoreFrom(RingBuffer other) {
        if (other == null) {
            return;
        }
        // Takes over the other buffer's array by reference rather than copying it; writeBytes
        // drops its temporary buffer right after.
        buffer = other.buffer;
        capacity = other.capacity;
        readPos = other.readPos;
        writePos = other.writePos;
        freeSize = other.freeSize;
        overwritable = other.overwritable;
    }

    /**
     * 缓冲区复制
     */
    @Override
    public RingBuffer clone() {
        synchronized (lock) {
            // The whole array, stale bytes included, is copied together with the pointers, so the
            // copy returns the same data in the same order.
            RingBuffer temp = new RingBuffer(capacity);
            System.arraycopy(buffer, 0, temp.buffer, 0, capacity);
            temp.capacity = capacity;
            temp.readPos = readPos;
            temp.writePos = writePos;
            temp.freeSize = freeSize;
            temp.overwritable = overwritable;
            return temp;
        }
    }
}
