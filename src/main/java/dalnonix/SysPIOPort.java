package dalnonix;

//
// emulate a port of a z80pio
//
public class SysPIOPort {

    private short bitport = 0x00;
    private short control= 0;

    public final short CONTROL = 0;
    public final short DATA = 1;

    private short BANK = 0x80; //0b1000_0000;
    private short DRIVEA = 0x01; //0b0000_0001;
    private short DRIVEB = 0x02; //0b0000_0010;


    public SysPIOPort()
    {
        // Port A and B both start with bit 7 and bit 0 set, giving 0x81 before any write.
        bitport |= BANK;
        bitport |= DRIVEA;


    }



    //
    // write to the port
    // C_D 0 = control register
    // C_D 1 = data register
    //
    public void Write(short C_D, short bite)
    {
        if (C_D == CONTROL)
        {
            control = bite;
        }
        else if (C_D == DATA)
        {

            // A data write replaces every bit, including the initial BANK and DRIVEA bits.
            bitport = bite;

        }
    }

    //
    // read from the port
    //
    public short Read(short C_D)
    {

        if (C_D == CONTROL)
            return control;
        else if (C_D == DATA)
            return bitport;
        else
            return 0x00;

    }
}
