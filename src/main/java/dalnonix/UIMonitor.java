/*
 * Runs a thread that waits two seconds, focuses the output panel, then polls the CPU every half
 * second forever, reporting breakpoint and step-mode changes to the panel; the last seen values
 * are kept so each change is reported once.
 */
package dalnonix;

public class UIMonitor extends Thread {

	private dalnonix_2 kp;
	private CPU cpu; 
	private boolean bStepMode; 
	private boolean bBroken;
	
	public UIMonitor(dalnonix_2 kpanel, CPU processor)
	{
		kp=kpanel;
		cpu=processor; 
		// Seeded from the CPU so the first poll reports only changes made after construction.
		bStepMode = cpu.GetStepMode();
		bBroken = cpu.Broken();
		
	}
	
	public synchronized void start()
	{
		super.start();
	}
	
	public void run()
	{
		super.run();
		try {
			Thread.sleep(2000); 
		} catch (InterruptedException e) {
		}
		
		kp.OutputPanel.requestFocus();
		
		// poll the CPU state and report changes to the UI
		for (;;)
		{
		
			
			boolean bTemp = cpu.Broken();

			if (bTemp != bBroken)
			{
				bBroken = bTemp;
				// Only entering a breakpoint is logged; leaving one just updates the stored flag.
				if (bBroken)
				{
					kp.TARegOp.append("CPU encountered breakpoint\n");
				}
			}
			
			
			bTemp = cpu.GetStepMode();
			
			if (bTemp!=bStepMode)
			{
				bStepMode=bTemp;
				
				if (bStepMode)
				{
					kp.BStepMode.setLabel("Step Mode"); 
					kp.TARegOp.append("Entering Step Mode\n");
				}
				else
				{
					kp.BStepMode.setLabel("Run Mode");
					kp.TARegOp.append("Exiting Step Mode\n");
				}
			}
			
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {

			}

		}

	}
	
	public synchronized boolean  cpuActionReq()
	{

		return true;
		
	}

}
