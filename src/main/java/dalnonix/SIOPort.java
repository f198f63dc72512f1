package dalnonix;

import java.awt.Toolkit;

//
// Emultate a port of a z80sio
//
// write:port 10 = control code
// write:port 11 = data
// read:port 10 = control code
// read:port 11 = data
//
public class SIOPort {

    public final short CONTROL = 10;
    public final short DATA = 11;
    public bitmanip bits = new bitmanip();

    private short[] WR = new short[8];
    private short[] RD = new short[8];

    /**
     * Low three bits of WR0 select which register the next control write or control read
     * addresses.
     */
    private short FIRST3 = 0x07;
    /**
     * Bits 3-5 of a control byte hold the command; 0x18 in this field forces the next control
     * write into WR0.
     */
    private short NEXT3 = 0x38;

    private boolean reset = true;
    private Queue buffer = new Queue(10);


    public SIOPort()
    {
        Reset();
    }

    /**
     * Same enqueue path as a DATA write, callable without a port number.
     */
    public void WriteDirect(short bite)
    {
        if (buffer.Full())
            Toolkit.getDefaultToolkit().beep();
        else {
            // Line feed is stored as carriage return, so 0x0a never reaches the queue.
            if (bite == 0x0a)
                bite = 0x0d;

            // Bit 0 of RD0 set means a byte is waiting; bit 2 is cleared while the queue holds
            // data.
            RD[0] = bits.SetBit(RD[0], 0);
            RD[0] = bits.ClearBit(RD[0], 2);

            buffer.EnQueue(bite);
        }

    }

    /**
     * Clears all write and read registers, then sets RD0 bit 2 so the port starts with nothing
     * waiting.
     */
    public void Reset()
    {



        for (short c = 0;c < 8;c++)
        {
            WR[c] = 0;
        }


        for (short c = 0; c < 3;c++)
        {
            RD[c] = 0x00;
        }


        RD[0] = bits.SetBit(RD[0], 2);

        // The next control write is taken as a WR0 pointer byte.
        reset = true;
    }

    //
    // read from the port
    // there is a queue of available bytes to return from the device.
    //
    public short Read(short C_D)
    {

        short back = 0;

        if (C_D == CONTROL)
        {
            // Register chosen by the low three bits of WR0; only RD0 to RD2 are kept, and 3 to 7
            // read 0.
            return RD[FIRST3 & WR[0]];
        }
        else if (C_D == DATA)
        {

            if (!buffer.Empty())
            {
                back = buffer.DeQueue();


                // Draining the last byte flips the status bits so a poll of RD0 stops reporting
                // data.
                if (buffer.Empty())
                {
                    RD[0] = bits.SetBit(RD[0], 2);
                    RD[0] = bits.ClearBit(RD[0], 0);

                }

            }
            else // buffer is empty
            {

                RD[0] = bits.SetBit(RD[0], 2);
                RD[0] = bits.ClearBit(RD[0], 0);
                back = 0;
            }

            return back;

        }
        else
        {
            // Any port other than CONTROL or DATA reads as 0x01.
            return 0x01;
        }
    }

    //
    // write to the port
    // if write port 10 = control register
    // if write port 11 = data register
    //
    public void Write(short C_D, short bite)
    {

            if (C_D == CONTROL)
            {

                // Command 0x18 in bits 3-5 returns the sequence to expecting a WR0 byte, even
                // mid-sequence.
                if ((bite & NEXT3) == 0x18)
                    reset = true;

                if (reset)
                {


                    WR[0] = bite;


                    reset = false;
                }
                else // take bite as write register for the WR value
                {
                    // Second byte of a pair goes to the register WR0 pointed at; control writes
                    // alternate WR0 then target, and the pointer then goes back to 0.
                    short index = (short) (FIRST3 & WR[0]);

                    WR[0] = (short) (WR[0] & ~FIRST3);
                    WR[index] = bite;

                    // Only WR2 is mirrored into RD so it can be read back.
                    if (index == 2)
                        RD[index] = WR[index];


                    reset = true;
                }
            }
            else if (C_D==DATA)
            {


                // A full queue drops the byte and beeps instead of overwriting.
                if (buffer.Full())
                    Toolkit.getDefaultToolkit().beep();
                else {
                    if (bite == 0x0a)
                        bite = 0x0d;

                    RD[0] = bits.SetBit(RD[0], 0);
                    RD[0] = bits.ClearBit(RD[0], 2);

                    buffer.EnQueue(bite);
                }


            }


    }
}
