package dalnonix;

//
// Emulate a z80sio
//
// port 0x04 channel A data, 0x06 channel A control: the serial port
// port 0x05 channel B data, 0x07 channel B control: the keyboard
// port 0x00 and 0x0C: the baud-rate generators, which take writes and read 0
//
public class SIO extends Device {

    private SIOPort A = new SIOPort();
    private SIOPort B = new SIOPort();

    public SIO(Hardware hptr)
    {
    }

    private SIOPort Channel(short port)
    {
        // Even ports 0x04 and 0x06 go to channel A, odd 0x05 and 0x07 to B.
        return (port & 1) == 0 ? A : B;
    }

    private short Register(short port)
    {
        // 0x04 and 0x05 are data, 0x06 and 0x07 control.
        return port < 0x06 ? A.DATA : A.CONTROL;
    }

    public synchronized void writeCPU(short port, short bite)
    {
        // The baud-rate generator ports take writes and keep nothing.
        if (port >= 0x04 && port <= 0x07)
            Channel(port).Write(Register(port), bite);
    }

    public synchronized short readCPU(short port)
    {
        return (port >= 0x04 && port <= 0x07) ? Channel(port).Read(Register(port)) : 0;
    }

    /**
     * A key typed on the keyboard waits on channel B for the program.
     */
    public synchronized void SendKey(short key)
    {
        // This is under the same lock as the CPU's reads of the channel, so a key and a read never
        // interleave.
        B.WriteDirect(key);
    }

    public synchronized boolean CPUCanWrite()
    {
        return true;
    }

    public synchronized boolean CPUCanRead()
    {
        return true;
    }
}
