package dalnonix;

//
// An I/O device of the machine: Hardware hands it the reads and writes of the ports it is
// mapped to with adddev
//
public abstract class Device {

    /**
     * port is the full 8-bit port number, so a device mapped at several ports tells them apart by
     * it.
     */
    public abstract void writeCPU(short port, short bite);

    public abstract short readCPU(short port);

    /**
     * True while the device waits for the CPU to write a byte to it.
     */
    public abstract boolean CPUCanWrite();

    /**
     * True while the device has a byte or an event for the CPU to read.
     */
    public abstract boolean CPUCanRead();
}
