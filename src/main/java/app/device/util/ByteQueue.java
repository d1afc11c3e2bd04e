/*
 * Holds bytes in a fixed-size circular array whose readPos and writePos wrap to index 0. freeSpace
 * counts the unused slots, so when readPos == writePos only freeSpace tells an empty queue from a
 * full one. write appends at writePos and read removes from readPos. writeAt overwrites bytes
 * already queued, by logical index, without moving either position. read, write and writeAt
 * synchronize on lock. When a write does not fit and overwrite is set, the contents move into a
 * larger queue, whose array and counters this queue then adopts while keeping its own lock.
 */
package app.device.util;

public class ByteQueue {

    public byte[] buffer;
    public int capacity;
    public int readPos;
    public int writePos;
    public int freeSpace;
    public boolean overwrite;
    public Object lock = new Object();

    /**
     * Initialize the queue.
     *
     * @param capacity
     */
    public ByteQueue(int capacity) {
        // Without overwrite, a write that exceeds free space returns -1 and leaves the queue
        // unchanged.
        this(capacity, false);
    }

    /**
     * Initialize the queue.
     *
     * @param _capacity
     * @param _overwrite grow the queue instead of rejecting data that does not fit
     */
    public ByteQueue(int _capacity, boolean _overwrite) {
        this.initialize(_capacity, _overwrite);
    }

    /**
     * Initialize internal structures.
     *
     * @param _capacity
     * @param _overwrite
     */
    private void initialize(int _capacity, boolean _overwrite) {
        buffer = new byte[_capacity];
        capacity = _capacity;
        readPos = 0;
        writePos = 0;
        freeSpace = _capacity;
        overwrite = _overwrite;
    }

    public byte[] readAll(){
        synchronized (lock) {
            // getSize is read inside the same lock, so no write can change the count between
            // measuring and reading. The call empties the queue, and an empty queue yields a
            // zero-length array.
            return read(getSize());
        }
    }

    /**
     * Get queue capacity.
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * Determine whether the queue is empty.
     */
    public boolean isEmpty() {
        synchronized (lock) {
            // A zero-capacity queue, such as one built from no bytes, is always empty.
            return freeSpace == capacity;
        }
    }

    /**
     * Get the amount of data in the queue.
     */
    public int getSize() {
        return capacity - freeSpace;
    }

    /**
     * Get the queue free space.
     */
    public int getFreeSpace() {
        return freeSpace;
    }

    /**
     * Copy the specified byte queue.
     *
     * @param queue
     */
    private void copyFrom(ByteQueue queue) {
        if (queue == null) {
            return;
        }
        // Adopts the other queue's array itself rather than a copy. lock is not replaced, so
        // threads already synchronizing on this queue keep the same monitor.
        buffer = queue.buffer;
        capacity = queue.capacity;
        readPos = queue.readPos;
        writePos = queue.writePos;
        freeSpace = queue.freeSpace;
        overwrite = queue.overwrite;
    }

    /**
     * Clone a byte queue.
     */
    @Override
    public ByteQueue clone() {
        synchronized (lock) {
            // The clone gets its own array and its own lock, so reading from it does not consume
            // this queue.
            ByteQueue newByteQueue = new ByteQueue(capacity);
            System.arraycopy(buffer, 0, newByteQueue.buffer, 0, capacity);
            newByteQueue.capacity = capacity;
            newByteQueue.readPos = readPos;
            newByteQueue.writePos = writePos;
            newByteQueue.freeSpace = freeSpace;
            newByteQueue.overwrite = overwrite;
            return newByteQueue;
        }
    }

    /**
     * Initialize the queue with the given bytes.
     *
     * @param bytes
     */
    public ByteQueue(byte... bytes) {
        // A null or empty argument yields a zero-capacity, non-growing queue that rejects every
        // write. Otherwise the array is exactly full after the initial write.
        if (bytes == null || bytes.length == 0) {
            this.initialize(0, false);
        } else {
            this.initialize(bytes.length, false);
            this.write(bytes);
        }
    }

    /**
     * Write data to the byte queue.
     *
     * @param bytes
     * @return 0 on success, -1 on failure
     */
    public int write(byte... bytes) {
        synchronized (lock) {
            // General data validation.
            if (bytes == null || bytes.length == 0) {
                // Null or empty input is reported as a failure, not as a successful no-op.
                return -1;
            }
            int length = bytes.length;
            if (length > freeSpace) {
                if (overwrite) {
                    // The new capacity is the larger of just enough room and double the old size.
                    // Capacity 4 with 1 free and 6 incoming gives max(9, 8) = 9. With capacity 0,
                    // doubling gives 0, so the first term decides.
                    int _capacity = Math.max(length - freeSpace + capacity, capacity * 2);
                    ByteQueue newByteQueue = new ByteQueue(_capacity, overwrite);
                    // readAll drains this queue in order, so the new queue starts at readPos 0
                    // with the old bytes followed by the new ones.
                    newByteQueue.write(this.readAll());
                    newByteQueue.write(bytes);
                    this.copyFrom(newByteQueue);
                    return 0;
                } else {
                    return -1;
                }
            }
            // Execute the write operation.
            boolean loop = writePos >= readPos && capacity - writePos < length;
            // A split is needed only when the write runs past the array end while writePos is not
            // behind readPos. E.g. capacity 8, readPos 5, writePos 6: writing 3 bytes puts 2 at
            // 6..7 and 1 at 0, leaving writePos 1.
            if (loop) {
                int _length1 = capacity - writePos;
                int _length2 = length - _length1;
                // writePos can equal capacity after an earlier exact fill, so the first part may
                // be empty.
                if (_length1 != 0) {
                    System.arraycopy(bytes, 0, buffer, writePos, _length1);
                }
                if (_length2 != 0) {
                    System.arraycopy(bytes, _length1, buffer, 0, _length2);
                }
                writePos = _length2;
            } else {
                System.arraycopy(bytes, 0, buffer, writePos, length);
                writePos += length;
            }
            freeSpace -= length;
            return 0;
        }
    }

    public int writeAt(int index, byte[] data){
        synchronized (lock) {
            // General data validation.
            if (data == null ||  index + data.length > getSize()) {
                return -1;
            }
            // Execute the write operation.
            int pos = readPos + index >= capacity ? readPos + index - capacity : readPos + index;
            boolean loop = readPos >= writePos && pos <= capacity - 1 && data.length + pos > capacity - 1;
            if (loop) {
                int _length1 = capacity - pos;
                int _length2 = data.length - _length1;
                if (_length1 != 0) {
                    System.arraycopy(data, 0, buffer, pos, _length1);
                }
                if (_length2 != 0) {
                    System.arraycopy(data, _length1, buffer, 0, _length2);
                }
            } else {
                System.arraycopy(data, 0, buffer, pos, data.length);
            }
            // readPos, writePos and freeSpace are untouched; only the stored values change.
            return 0;
        }
    }

    public int writeQueue(ByteQueue queue){
        // This check runs before any lock is taken. The source is cloned, so draining the copy
        // leaves the source queue's contents and positions as they were.
        if(queue == null || queue.getSize() == 0){
            return -1;
        }
        return write(queue.clone().readAll());
    }

    /**
     * Read data from the queue.
     *
     * @param length
     * @return Read the results, if we can not read, returns null.
     */
    public byte[] read(int length) {
        synchronized (lock) {
            // General data validation.
            if (length > (capacity - freeSpace)) {
                return null;
            }
            // Execute the read operation.
            byte[] readBuf = new byte[length];
            // Mirrors write: a wrapped read happens only when the stored bytes run past the array
            // end. A full queue with readPos == writePos also takes this path.
            boolean loop = readPos >= writePos && capacity - readPos < length;
            if (loop) {
                int _length1 = capacity - readPos;
                int _length2 = length - _length1;
                if (_length1 != 0) {
                    System.arraycopy(buffer, readPos, readBuf, 0, _length1);
                }
                if (_length2 != 0) {
                    System.arraycopy(buffer, 0, readBuf, _length1, _length2);
                }
                readPos = _length2;
            } else {
                System.arraycopy(buffer, readPos, readBuf, 0, length);
                readPos += length;
            }
            freeSpace += length;
            return readBuf;
        }
    }

    public byte readByte(){
        byte[] values = read(1);
        if(values == null || values.length != 1){
            // An empty queue yields 0, which cannot be told apart from a stored zero byte.
            // readByteOrDefault lets the caller choose the fallback value.
            return 0;
        }
        return values[0];
    }

    public byte readByteOrDefault(byte defaultValue){
        byte[] values = read(1);
        if(values == null || values.length != 1){
            return defaultValue;
        }
        return values[0];
    }
}
