package plasma.utils;

/**
 * Auxiliar class for storing messages of {@linkplain #messageSize} bytes
 * in a FIFO queue. Note all messages have the same {@linkplain #messageSize} byte
 * size, and its important to know it when writing and reading messages, the
 * class does not check it.
 */
public class ByteQueue {
    /**
     * Maximum number of messages in queue.
     */
    private int maxMesages;
    /**
     * The residence byte buffer.
     */
    private byte[] buffer;
    /**
     * The readers pointer to the buffer
     */
    private int readPosition;
    /**
     * The writers pointer to the buffer
     */
    private int writePosition;
    /**
     * The number of messages in the buffer
     */
    private int messageCount;
    /**
     * The size of each message, in bytes
     */
    private int messageSize;


    /**
     * Create the byte queue with the given {@linkplain #maxMesages} for maximum
     * messages.
     * @param messageSize the size of each message, in bytes.
     * @param maxMessages the max messages.
     */
    public ByteQueue(int messageSize, int maxMessages) {
        this.messageSize = messageSize;
        this.maxMesages = maxMessages;
        // messageSize times maxMessages must fit in an int.
        this.buffer = new byte[messageSize*maxMessages];
    }

    /**
     * Create the byte queue with the default of 1000 maximum messages.
     * @param messageSize the size of each message, in bytes.
     */
    public ByteQueue(int messageSize) {
        this(messageSize, 1000);
    }

    /**
     * Copy a message from {@code source} into the queue.
     * @param source array holding the message to add.
     * @param offset offset in {@code source} of message to add.
     * @return true when the message was added, false if the queue is full.
     */
    public boolean addMessage(byte[] source, int offset) {
        boolean success;
        // Fullness is judged by messageCount, because readPosition equals writePosition both when
        // the queue is empty and when it is full.
        if (messageCount < maxMesages) {
            // source needs messageSize bytes from offset. If the copy throws, it does so before
            // any field changes, so the queue is left as it was.
            System.arraycopy(source, offset, buffer, writePosition, messageSize);
            writePosition += messageSize;
            messageCount++;
            // Positions only ever land on multiples of messageSize and the buffer holds exactly
            // maxMesages of them, so the position reaches buffer.length exactly and wraps to 0.
            // With 4-byte messages and room for 3, the third write moves it from 8 to 12, then
            // back to 0.
            if(writePosition >= buffer.length) writePosition = 0;
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Take the oldest message from the queue and copy it into {@code dest}.
     * @param dest array receiving the message.
     * @param offset offset in {@code dest} where the message is written.
     * @return true when a message was read, false if the queue is empty.
     */
    public boolean readMessage(byte[] dest, int offset) {
        boolean result;
        if (messageCount > 0) {
            // dest needs messageSize bytes of room from offset. A failed copy leaves the queue
            // unchanged.
            System.arraycopy(buffer, readPosition, dest, offset, messageSize);
            readPosition += messageSize;
            messageCount--;
            if(readPosition >= buffer.length) readPosition = 0;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Return how many messages are there left for insertion in this queue.
     * @return the message space left on the queue
     */
    public int getAvailableSpace() {
        return maxMesages - messageCount;
    }

    /**
     * Return the current message count on the queue.
     * @return the number of messages in the queue
     */
    public int getMessageCount() {
        return messageCount;
    }

    /**
     * Check if the buffer is empty
     * @return if the buffer is empty
     */
    public boolean isEmpty() {
        return (messageCount == 0);
    }

    /**
     * Get the message size
     * @return size of each message in buffer
     */
    public int getMessageSize() {
        return messageSize;
    }
}
