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
        // Any name other than "A" replaces port B.
        if (name.equals("A"))
            A = port;
        else
            B = port;
    }

    private SysPIOPort Port(short port)
    {
        // 0x08 and 0x09 go to A, 0x0A and 0x0B to B.
        return port < 0x0A ? A : B;
    }

    private short Register(short port)
    {
        // An even port is the data register and an odd one is control. The codes come from A for
        // either port.
        return (port & 1) == 0 ? A.DATA : A.CONTROL;
    }

    public synchronized void writeCPU(short port, short bite)
    {
        Port(port).Write(Register(port), bite);
    }

    public synchronized short readCPU(short port)
    {
        return Port(port).Read(Register(port));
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
