/*
 * Keeps a fixed-capacity first-in-first-out queue of equal-length byte messages, stored back to
 * back in one array. Writes and reads each advance their own position by messageSize and wrap to
 * zero, while messageCount alone tells full from empty.
 */
package plasma.utils;

public class ByteQueue {
    private byte[] buffer;
    private int readPosition;
    private int writePosition;
    private int messageSize;
    private int messageCount;
    private int maxMesages;

    public ByteQueue(int messageSize, int maxMesages) {

        this.messageSize = messageSize;
        this.maxMesages = maxMesages;

        // One slot per message, e.g. 1000 × 16 = 16000 bytes, so positions always land on slot
        // boundaries and wrap exactly at the end.
        buffer = new byte[maxMesages * messageSize];
    }

    public ByteQueue(int messageSize) {
        this(messageSize, 1000);
    }

    /**
     * Copies messageSize bytes starting at offset; returns false and copies nothing when the queue
     * is full.
     */
    public boolean addMessage(byte[] message, int offset) {
        boolean result = false;
        if (messageCount < maxMesages) {
            System.arraycopy(message, offset, buffer, writePosition, messageSize);
            writePosition += messageSize;
            messageCount++;
            result = true;
            if (writePosition >= buffer.length) {
                writePosition = 0;
            }
        }

        return result;
    }

    public boolean readMessage(byte[] message, int offset) {
        boolean result = false;

        // An empty queue returns false and leaves the destination array untouched.
        if (messageCount > 0) {
            System.arraycopy(buffer, readPosition, message, offset, messageSize);
            readPosition += messageSize;
            messageCount--;
            result = true;
            if (readPosition >= buffer.length) {
                readPosition = 0;
            }
        }

        return result;
    }

    public int getAvailableSpace() {
        return maxMesages - messageCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public boolean isEmpty() {
        return messageCount == 0;
    }

    public int getMessageSize() {
        return messageSize;
    }
}
