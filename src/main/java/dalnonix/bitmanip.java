package dalnonix;

//
// Set and clear single bits of a register value
//
public class bitmanip {

    public short SetBit(short value, int bit)
    {
        // In a short only bits 0-15 count; the cast drops higher ones.
        return (short) (value | (1 << bit));
    }

    public short ClearBit(short value, int bit)
    {
        return (short) (value & ~(1 << bit));
    }
}
