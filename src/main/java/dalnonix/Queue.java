/*
 * Holds bytes in a ring buffer where head indexes the oldest item and count says how many are
 * stored.
 */
package dalnonix;

//
// A first in, first out queue of bytes with a fixed capacity
//
public class Queue {

    private short[] items;
    private int head = 0;
    private int count = 0;

    public Queue(int size)
    {
        items = new short[size];
    }

    public void EnQueue(short bite)
    {
        // Size 4, head 3, count 2: the new byte goes to slot 1.
        items[(head + count) % items.length] = bite;
        count++;
    }

    public short DeQueue()
    {
        short bite = items[head];
        head = (head + 1) % items.length;
        count--;
        return bite;
    }

    public boolean Full()
    {
        return count == items.length;
    }

    public boolean Empty()
    {
        return count == 0;
    }
}
