package dalnonix;

//
// Emulate a z80pio
//
// port 0x08 A data, 0x09 A control, 0x0A B data, 0x0B B control
//
public class PIO extends Device {

    private SysPIOPort A = new SysPIOPort();
    private SysPIOPort B = new SysPIOPort();

    public PIO(Hardware hptr)
    {
    }

    /**
     * Puts a device, such as the printer, in place of port "A" or "B".
     */
    public void SetPortObject(String name, SysPIOPort port)
    {
        if (name.equals("A"))
            A = port;
        else
            B = port;
    }

    private SysPIOPort Port(short port)
    {
        return port < 0x0A ? A : B;
    }

    // Even ports are data (a port's DATA is 1), odd ports control (CONTROL is 0).
    public synchronized void writeCPU(short port, short bite)
    {
        Port(port).Write((short) ((port + 1) & 1), bite);
    }

    public synchronized short readCPU(short port)
    {
        return Port(port).Read((short) ((port + 1) & 1));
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
