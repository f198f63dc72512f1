package dalnonix;

//
// Emulate a z80pio
//
// write:port 0x1C to 0x1F
//
public class SysPIO extends Device {

	private Hardware hardware=null;
	
	private SysPIOPort A = new SysPIOPort();
	private SysPIOPort B = new SysPIOPort();

	public SysPIO(Hardware hptr)
	{
		hardware = hptr;
	}
	
    public synchronized void writeCPU(short port, short bite)
    {

        switch (port)
        {
            // Port A data always has bits 3 and 4 forced on, whatever the CPU writes.
            case 0x1C:
                // PORT A DATA
 
                A.Write(A.DATA, (short)(bite | 0x08 | 0x10));
                break;
            case 0x1D:

                // PORT A CONTROL
             
         
        	 A.Write(A.CONTROL, bite);
                break;
            case 0x1E:
                // PORT B DATA
             
                B.Write(B.DATA, bite);
                break;
            case 0x1F:
                // PORT B CONTROL
            
                B.Write(B.CONTROL, bite);
                break;
        }
    }
    
  


	
    public synchronized short readCPU(short port)
    {

        switch (port)
        {
            case 0x1C:
                // PORT A DATA
             
                return A.Read(A.DATA);
            case 0x1D:
                // PORT A CONTROL
           
                return A.Read(A.CONTROL);
            case 0x1E:
                // PORT B DATA
           
                return B.Read(B.DATA);
            case 0x1F:
                // PORT B CONTROL
       
                return B.Read(B.CONTROL);
            // Ports outside 0x1C-0x1F read as 0.
            default:
                return 0;
        }
    }



    /**
     * Always ready; the PIO never stalls the CPU in either direction.
     */
    public synchronized boolean CPUCanWrite()
    {
        return true;
    }

    public synchronized boolean CPUCanRead()
    {
        return true;
    }
}
