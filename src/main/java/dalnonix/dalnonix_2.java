/*
 * An applet that hosts an emulator and debugger, runnable in a browser or, through main, in its
 * own frame. jbInit lays out every AWT component with absolute bounds; start() then builds the
 * hardware, CPU, screen and device objects, hands each device to hardware, and starts them; stop()
 * halts them and removes the output canvas again. Panels drawn over the output area act as dialogs
 * for disk images, breakpoints, memory dumps and view options. The DialogUp flag keeps them to one
 * at a time, and ErrorDialogUp marks the input-error panel. Typed keys go to sio, and most
 * handlers hand focus back to the output area so typing keeps working.
 */
package dalnonix;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;

public class dalnonix_2 extends Applet {
  /**
   * Numbers passed to hardware.adddev together with sio in start(), alongside the other sio
   * numbers 0x0, 0xC, 0x4 and 0x6.
   */
  short KEYPORTDATA=0x5;
  short KEYPORTCONTROL=0x7;
  Hardware hardware;
  CPU cpu;
  Screen screen;
  /**
   * Parsed from the "mode" parameter. A value of 0 loads the logo from sImageURL and any other
   * value loads it from sImageLocal; all three values are also passed to DalnonixCanvas.start.
   */
  private int iRunMode = 0;
  private String sImageLocal = null;
  private String sImageURL = null;
  Floppy floppy;
  SIO sio;
  PIO pio;
  Printer printer;
  SysPIO syspio;
  UIMonitor uimonitor;
  /**
   * Copied from the options checkboxes by BOptionsOK. BSingleStep reads ViewRegisters and
   * ViewOpcodes to decide what to append to TARegOp.
   */
  boolean ViewRegisters=true;
  boolean ViewOpcodes=true;
  /**
   * True while one of the overlay panels (options, disk A, disk B, breakpoint, memory dump) is
   * open. Each opener does nothing while it is set, and each OK or Cancel that closes a panel
   * clears it, so at most one of these panels is open at a time.
   */
  boolean DialogUp=false;
  /**
   * Set by the address parsers when they show ErrorPanel; only BErrorOK clears it. While it is
   * set, BRemoveBreak and BBreakpointCancel ignore clicks.
   */
  boolean ErrorDialogUp=false;
  /**
   * 0 shows OutputPanel and passes true to screen.setMode; 1 shows OutputCanvas and passes false.
   * start() reads it, so the choice survives a stop and restart.
   */
  int DrawMode=0;
  MediaTracker tracker; // Waits for images to load
  Image[] image;  // Loaded images
  /**
   * Drawn at the top left of MainScreen, and also the component the MediaTracker is created on.
   */
  LogoCanvas Logo = new LogoCanvas();
  /**
   * Set only by main; it makes getParameter read system properties instead of applet parameters.
   */
  boolean isStandalone = false;
 
  //Construct the applet
  public dalnonix_2() {
  }

  //Get a parameter value
  public String getParameter(String key, String def) {
    // A standalone run looks up a system property of the same name. In a browser the applet
    // parameter is used, and a missing one falls back to def, so callers never receive null unless
    // def is null.
    return isStandalone ? System.getProperty(key, def) :
      (getParameter(key) != null ? getParameter(key) : def);
  }

  //Main method
  public static void main(String[] args) {
    // No browser drives the life cycle here, so main calls init and start itself before showing
    // the frame.
    dalnonix_2 applet = new dalnonix_2();
    applet.isStandalone = true;
    Frame frame = new Frame();
    frame.setTitle("Applet Frame");
    frame.add(applet, BorderLayout.CENTER);
    applet.init();
    applet.start();
    frame.setSize(656,600);
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the frame on the screen. For example, on a 1920 by 1080 screen the 656 by 600 frame
    // is placed at (632, 240).
    frame.setLocation((d.width - frame.getSize().width) / 2, (d.height - frame.getSize().height) / 2);
    frame.setVisible(true);
  }

  //Dispose of the output windows
  public void destroy() {
      // The printer, register and memory windows are separate top-level frames outside the applet,
      // so they are disposed here. The emulator objects are halted in stop() instead.
      FPrinterScreen.dispose();
      FViewRegOp.dispose();
      FMemory.dispose();
  }

  //Get Applet information
  public String getAppletInfo() {
    return "Dalnonix II Emulator/Debugger";
  }

  //Get parameter info
  public String[][] getParameterInfo() {
    return null;
  }

  //Initialize the applet
  public void init() {
    try {
      // Any exception thrown during layout is only printed here, and the rest of jbInit is
      // skipped. One example is the NumberFormatException from a non-numeric mode parameter.
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

//Start the Applet
  public void start() {
		// All emulator objects are built here rather than in init, so every start() makes a fresh
		// set. stop() takes the canvas out of MainScreen again.
		hardware = new Hardware();
		cpu = new CPU();
		OutputCanvas = new OutCanvas(hardware);
		// Covers the output area. Because start() adds it after all of jbInit's components, the
		// dialog panels added earlier are drawn above it.
		OutputCanvas.setBounds(new Rectangle(4, 85, 648, 192));
		MainScreen.add(OutputCanvas, null);
		// The canvas is shown only in DrawMode 1, which a restart keeps; DrawMode 0 draws into
		// OutputPanel. BFastMode swaps which of the two is visible.
		OutputCanvas.setVisible(DrawMode==1);
		// In Real Mode the canvas takes the keystrokes that the hidden OutputPanel can't.
		OutputCanvas.addKeyListener(OutputPanel.getKeyListeners()[0]);
		screen = new Screen(OutputPanel,hardware,OutputCanvas);
		// Passes true exactly when DrawMode is 0, the same pairing BFastMode uses when it switches
		// modes.
		screen.setMode(DrawMode==0);
		floppy = new Floppy(hardware);
		sio = new SIO(hardware);
		pio = new PIO(hardware);
		// Printer text is appended to TAPrinter, which sits in the printer frame; pio is given the
		// printer under the name "A".
		printer = new Printer(TAPrinter);
		pio.SetPortObject("A", printer);
		syspio = new SysPIO(hardware);
		uimonitor=new UIMonitor(this,cpu);
		// hardware receives cpu and screen before any device is added. cpu.start is handed the
		// hardware only after every adddev call has been made.
		hardware.start(cpu,screen);
		// Each device is passed once for each of its numbers: floppy 0x10 to 0x13, sio six numbers
		// including the two key fields, pio 0x8 to 0xB, and syspio 0x14 and 0x1C to 0x1F.
		hardware.adddev(floppy,(short) 0x10);
		hardware.adddev(floppy,(short) 0x11);
		hardware.adddev(floppy,(short) 0x12);
		hardware.adddev(floppy,(short) 0x13);
		hardware.adddev(sio,(short) 0x0);
		hardware.adddev(sio,(short) 0xC);
		hardware.adddev(sio,(short) 0x4);
		hardware.adddev(sio,KEYPORTDATA);
		hardware.adddev(sio,(short) 0x6);
		hardware.adddev(sio,KEYPORTCONTROL);
		hardware.adddev(pio,(short) 0x8);
		hardware.adddev(pio,(short) 0x9);
		hardware.adddev(pio,(short) 0xa);
		hardware.adddev(pio,(short) 0xb);
		hardware.adddev(syspio,(short) 0x14);
		hardware.adddev(syspio,(short) 0x1C);
		hardware.adddev(syspio,(short) 0x1D);
		hardware.adddev(syspio,(short) 0x1E);
		hardware.adddev(syspio,(short) 0x1F);
		floppy.start();
		screen.start();
		cpu.start(hardware);
		uimonitor.start();
		DalnonixCanvas.start(iRunMode,sImageURL,sImageLocal);
		// The CPU begins in run mode, which matches the "Run Mode" label that jbInit gives
		// BStepMode.
		cpu.SetStepMode(false);
		// Focus goes to the output area so typed keys reach sio. In DrawMode 1 the OutputPanel
		// override passes the focus on to OutputCanvas.
		OutputPanel.requestFocus();
  }


  //Stop the applet
  public void stop() {
		// The CPU is halted before the hardware and the devices it was started with.
		cpu.stop();
		hardware.stop();
		screen.stop();
		floppy.stop();
		uimonitor.stop();
		DalnonixCanvas.stop();
		// start() adds a new OutputCanvas each time. Removing this one stops MainScreen from
		// collecting a stale canvas on every restart.
		MainScreen.remove(OutputCanvas);
  }

  //Repaint the applet
  public void run(){
		// Refresh the screen
		repaint();
  }

  //Component initialization
  private void jbInit() throws Exception {
    // The tracker is tied to Logo. The single logo image is registered with it under id 0.
    tracker = new MediaTracker(Logo);
    image = new Image[1];
    // The mode, URL and Dir values come from applet parameters or, when standalone, from system
    // properties, and each has a default.
    String sParam = getParameter("mode","0");
		iRunMode = (sParam == null) ? 0: Integer.parseInt(sParam);
		sImageURL = getParameter("URL","http://host.example/dalnonix/");
		sImageLocal = getParameter("Dir","c:\\kaypro\\");
    // Mode 0 fetches kaylogo.gif relative to the URL base. A malformed URL is only printed;
    // image[0] then stays null, and Logo is given null.
    if (iRunMode == 0) {
			try{
				URL url = new URL(sImageURL+"kaylogo.gif");
				image[0] = getToolkit().getImage(url);
				tracker.addImage(image[0],0);
			} catch (Exception e)
			{
				System.out.println("File error:\n" + e);
			}
		}
		else
		{
			// Other modes build the path by plain string concatenation, so the Dir value needs its
			// trailing separator.
			image[0] = getToolkit().getImage(sImageLocal+"kaylogo.gif");
			tracker.addImage(image[0],0);
		}
		if(image.length>0) {
			Logo.setImage(image[0]);
		}
    // Every container here uses a null layout, so the bounds set below are the final position and
    // size of each component.
    this.setSize(new Dimension(648, 600));
    MainScreen.setBackground(new Color(143, 158, 160));
    MainScreen.setBounds(new Rectangle(0, 0, 656, 600));
    MainScreen.setLayout(null);
    LVersion.setBounds(new Rectangle(413, 59, 85, 23));
    LVersion.setText("Version 4.08");
    // Each button forwards to the handler method named after it. The handlers are kept as separate
    // methods so the wiring stays one line per button.
    BDebugMode.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BDebugMode_actionPerformed(e);
      }
    });
    BDebugMode.setBounds(new Rectangle(34, 350, 110, 30));
    BDebugMode.setLabel("Debug Mode Off");
    BFastMode.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BFastMode_actionPerformed(e);
      }
    });
    BReset.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BReset_actionPerformed(e);
      }
    });
    BChangeA.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BChangeA_actionPerformed(e);
      }
    });
    BChangeB.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BChangeB_actionPerformed(e);
      }
    });
    Debug.setBackground(new Color(0, 70, 0));
    Debug.setBounds(new Rectangle(31, 388, 255, 170));
    BStepMode.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BStepMode_actionPerformed(e);
      }
    });
    BSingleStep.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BSingleStep_actionPerformed(e);
      }
    });
    BBreakpoint.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BBreakpoint_actionPerformed(e);
      }
    });
    BMemoryDump.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BMemoryDump_actionPerformed(e);
      }
    });
    BInterrupt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BInterrupt_actionPerformed(e);
      }
    });
    BOptions.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BOptions_actionPerformed(e);
      }
    });
    LDebug.setForeground(Color.lightGray);
    LDebug.setFont(new Font("Dialog", Font.BOLD, 12));
    LDebug.setBounds(new Rectangle(10, 0, 210, 30));
    LDebug.setText("Debug Mode Actions:");
    OutputPanel.setForeground(Color.green);
    OutputPanel.setFont(new Font("Courier", Font.PLAIN, 11));
    OutputPanel.setBackground(new Color(0, 70, 0));
    OutputPanel.setBounds(new Rectangle(35, 85, 573, 251));
    // start() fetches this listener from OutputPanel as getKeyListeners()[0] and attaches it to
    // OutputCanvas as well. It must therefore stay the first key listener added to OutputPanel.
    OutputPanel.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        OutputPanel_keyTyped(e);
      }
    });
    // The options, disk A, disk B and breakpoint panels share the same 300 by 200 box over the
    // output area; MemoryDump is taller at 230. Only one is open at a time, so sharing the box
    // causes no overlap.
    OptionDialog.setBackground(new Color(162, 162, 162));
    OptionDialog.setBounds(new Rectangle(170, 182, 300, 200));
    CViewReg.setState(true);
    CViewOp.setState(true);
    LOptionDialog.setFont(new Font("Dialog", Font.BOLD, 16));
    LOptionDialog.setBounds(new Rectangle(10, 10, 200, 30));
    LOptionDialog.setText("Options Dialog");
    BOptionsOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BOptionsOK_actionPerformed(e);
      }
    });
    BOptionsCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BOptionsCancel_actionPerformed(e);
      }
    });
    ChangeDialogA.setBackground(new Color(162, 162, 162));
    ChangeDialogA.setBounds(new Rectangle(170, 182, 300, 200));
    ChangeDialogA.setLayout(null);
    LChangeDialogA.setFont(new Font("Dialog", Font.BOLD, 16));
    LChangeDialogA.setBounds(new Rectangle(10, 10, 200, 30));
    LChangeDialogA.setText("Change Disk A");
    TChangeA.setBounds(new Rectangle(30, 90, 240, 20));
    LChangeA.setFont(new Font("Dialog", Font.BOLD, 12));
    LChangeA.setBounds(new Rectangle(30, 60, 240, 30));
    LChangeA.setText("Location of the Virtual Disk:");
    BChangeAOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BChangeAOK_actionPerformed(e);
      }
    });
    BChangeACancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BChangeACancel_actionPerformed(e);
      }
    });
    ChangeDialogB.setBackground(new Color(162, 162, 162));
    ChangeDialogB.setBounds(new Rectangle(170, 182, 300, 200));
    LChangeDialogB.setFont(new Font("Dialog", Font.BOLD, 16));
    LChangeDialogB.setBounds(new Rectangle(10, 10, 200, 30));
    LChangeDialogB.setText("Change Disk B");
    LChangeB.setFont(new Font("Dialog", Font.BOLD, 12));
    LChangeB.setBounds(new Rectangle(30, 60, 240, 30));
    LChangeB.setText("Location of the Virtual Disk:");
    TChangeB.setBounds(new Rectangle(30, 90, 240, 20));
    BChangeBOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BChangeBOK_actionPerformed(e);
      }
    });
    BChangeBCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BChangeBCancel_actionPerformed(e);
      }
    });
    Breakpoint.setBackground(new Color(162, 162, 162));
    Breakpoint.setBounds(new Rectangle(170, 182, 300, 200));
    LBreakpointD.setFont(new Font("Dialog", Font.BOLD, 16));
    LBreakpointD.setBounds(new Rectangle(10, 10, 200, 30));
    LBreakpointD.setText("Set Breakpoint");
    LBreakpoint.setFont(new Font("Dialog", Font.BOLD, 12));
    LBreakpoint.setBounds(new Rectangle(30, 60, 240, 30));
    LBreakpoint.setText("Location in memory to break at:");
    TBreakpoint.setBounds(new Rectangle(30, 90, 240, 20));
    BBreakpointOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BBreakpointOK_actionPerformed(e);
      }
    });
    BBreakpointCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BBreakpointCancel_actionPerformed(e);
      }
    });
    MemoryDump.setBackground(new Color(162, 162, 162));
    MemoryDump.setBounds(new Rectangle(170, 167, 300, 230));
    LMemoryDumpD.setFont(new Font("Dialog", Font.BOLD, 16));
    LMemoryDumpD.setBounds(new Rectangle(10, 10, 200, 30));
    LMemoryDumpD.setText("Memory Dump");
    LStartDump.setFont(new Font("Dialog", Font.BOLD, 12));
    LStartDump.setBounds(new Rectangle(20, 35, 240, 20));
    LStartDump.setText("Start location of the memory dump:");
    TStartDump.setBounds(new Rectangle(20, 55, 240, 20));
    LEndDump.setFont(new Font("Dialog", Font.BOLD, 12));
    LEndDump.setBounds(new Rectangle(20, 80, 240, 20));
    LEndDump.setText("End location of the memory dump:");
    TEndDump.setBounds(new Rectangle(20, 100, 240, 20));
    LMemoryBank.setFont(new Font("Dialog", Font.BOLD, 12));
    LMemoryBank.setBounds(new Rectangle(20, 125, 240, 20));
    LMemoryBank.setText("Select memory bank:");
    // RAM is the selected bank by default, matching the state CRAM is constructed with.
    CBGMemoryBank.setSelectedCheckbox(CRAM);
    CRAM.setBounds(new Rectangle(20, 145, 73, 20));
    CROM.setBounds(new Rectangle(100, 145, 73, 20));
    CVideo.setBounds(new Rectangle(170, 145, 100, 20));
    BDumpOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BDumpOK_actionPerformed(e);
      }
    });
    BDumpCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BDumpCancel_actionPerformed(e);
      }
    });
    // ErrorPanel is shown by the address parsers on a character they cannot read. It stays up
    // until BErrorOK hides it.
    ErrorPanel.setForeground(Color.red);
    ErrorPanel.setBackground(Color.gray);
    ErrorPanel.setBounds(new Rectangle(120, 190, 400, 100));
    ErrorPanel.setLayout(null);
    BErrorOK.setForeground(Color.black);
    BErrorOK.setBounds(new Rectangle(165, 65, 70, 30));
    BErrorOK.setLabel("OK");
    BErrorOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BErrorOK_actionPerformed(e);
      }
    });
    LError.setFont(new Font("Dialog", Font.PLAIN, 18));
    LError.setBounds(new Rectangle(50, 10, 300, 50));
    LError.setText("Error in input: please re-enter value.");
    BRemoveBreak.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BRemoveBreak_actionPerformed(e);
      }
    });
    // Placed between OK and Cancel in the breakpoint panel. It clears the breakpoint without
    // reading the text field.
    BRemoveBreak.setBounds(new Rectangle(105, 150, 90, 30));
    BRemoveBreak.setLabel("Remove");
    FPrinterScreen.setTitle("Printer Output");
    FViewRegOp.setTitle("Registers / Opcodes Output");
    FMemory.setTitle("Memory Dump");
    TAPrinter.setFont(new Font("Courier", Font.PLAIN, 12));
    TARegOp.setFont(new Font("Courier", Font.PLAIN, 12));
    TADump.setFont(new Font("Courier", Font.PLAIN, 12));
    DalnonixCanvas.setBounds(new Rectangle(507, 5, 100, 75));
    Logo.setBounds(new Rectangle(10, 4, 400, 75));
    BDumpCancel.setBounds(new Rectangle(150, 180, 110, 30));
    BDumpCancel.setLabel("Cancel");
    BDumpOK.setBounds(new Rectangle(35, 180, 110, 30));
    BDumpOK.setLabel("OK");
    MemoryDump.setLayout(null);
    BBreakpointCancel.setBounds(new Rectangle(205, 150, 90, 30));
    BBreakpointCancel.setLabel("Cancel");
    BBreakpointOK.setBounds(new Rectangle(5, 150, 90, 30));
    BBreakpointOK.setLabel("OK");
    Breakpoint.setLayout(null);
    BChangeBCancel.setBounds(new Rectangle(150, 150, 110, 30));
    BChangeBCancel.setLabel("Cancel");
    BChangeBOK.setBounds(new Rectangle(35, 150, 110, 30));
    BChangeBOK.setLabel("OK");
    ChangeDialogB.setLayout(null);
    BChangeACancel.setBounds(new Rectangle(150, 150, 110, 30));
    BChangeACancel.setLabel("Cancel");
    BChangeAOK.setBounds(new Rectangle(35, 150, 110, 30));
    BChangeAOK.setLabel("OK");
    BOptionsCancel.setBounds(new Rectangle(150, 150, 110, 30));
    BOptionsCancel.setLabel("Cancel");
    BOptionsOK.setBounds(new Rectangle(35, 150, 110, 30));
    BOptionsOK.setLabel("OK");
    CViewOp.setBounds(new Rectangle(30, 90, 150, 30));
    CViewOp.setLabel("View Opcodes");
    CViewReg.setBounds(new Rectangle(30, 60, 150, 30));
    CViewReg.setLabel("View Registers");
    OptionDialog.setLayout(null);
    BOptions.setFont(new Font("Dialog", Font.PLAIN, 12));
    BOptions.setBounds(new Rectangle(135, 135, 110, 30));
    BOptions.setLabel("View Options");
    BInterrupt.setFont(new Font("Dialog", Font.PLAIN, 12));
    BInterrupt.setBounds(new Rectangle(10, 135, 110, 30));
    BInterrupt.setLabel("Generate Interrupt");
    BMemoryDump.setFont(new Font("Dialog", Font.PLAIN, 12));
    BMemoryDump.setBounds(new Rectangle(10, 100, 110, 30));
    BMemoryDump.setLabel("Memory Dump");
    BBreakpoint.setFont(new Font("Dialog", Font.PLAIN, 12));
    BBreakpoint.setBounds(new Rectangle(10, 65, 110, 30));
    BBreakpoint.setLabel("Set Breakpoint");
    BSingleStep.setFont(new Font("Dialog", Font.PLAIN, 12));
    BSingleStep.setBounds(new Rectangle(135, 30, 110, 65));
    BSingleStep.setLabel("Step");
    BStepMode.setFont(new Font("Dialog", Font.PLAIN, 12));
    BStepMode.setBounds(new Rectangle(10, 30, 110, 30));
    BStepMode.setLabel("Run Mode");
    Debug.setLayout(null);
    BReset.setBounds(new Rectangle(496, 350, 110, 30));
    BReset.setLabel("Reset");
    BChangeA.setBounds(new Rectangle(496, 388, 110, 30));
    BChangeA.setLabel("Change Disk A");
    BChangeB.setBounds(new Rectangle(496, 426, 110, 30));
    BChangeB.setLabel("Change Disk B");
    BFastMode.setBounds(new Rectangle(170, 350, 110, 30));
    BFastMode.setLabel("Fast Mode On");
    this.setLayout(null);
    FPrinterScreen.add(TAPrinter, BorderLayout.CENTER);
    FViewRegOp.add(TARegOp, BorderLayout.CENTER);
    FMemory.add(TADump, BorderLayout.CENTER);
    // In AWT, the first component added to a container is drawn on top. ErrorPanel is added first,
    // so it covers the dialogs, and the dialogs are added before OutputPanel, so they cover the
    // output area.
    this.add(MainScreen, null);
    MainScreen.add(ErrorPanel, null);
    ErrorPanel.add(BErrorOK, null);
    ErrorPanel.add(LError, null);
    MainScreen.add(BReset, null);
    MainScreen.add(BChangeA, null);
    MainScreen.add(BChangeB, null);
    MainScreen.add(BDebugMode, null);
    MainScreen.add(Breakpoint, null);
    Breakpoint.add(LBreakpointD, null);
    Breakpoint.add(LBreakpoint, null);
    Breakpoint.add(TBreakpoint, null);
    Breakpoint.add(BBreakpointOK, null);
    Breakpoint.add(BBreakpointCancel, null);
    Breakpoint.add(BRemoveBreak, null);
    MainScreen.add(LVersion, null);
    MainScreen.add(ChangeDialogB, null);
    ChangeDialogB.add(LChangeDialogB, null);
    ChangeDialogB.add(LChangeB, null);
    ChangeDialogB.add(TChangeB, null);
    ChangeDialogB.add(BChangeBOK, null);
    ChangeDialogB.add(BChangeBCancel, null);
    MainScreen.add(ChangeDialogA, null);
    ChangeDialogA.add(LChangeDialogA, null);
    ChangeDialogA.add(TChangeA, null);
    ChangeDialogA.add(LChangeA, null);
    ChangeDialogA.add(BChangeAOK, null);
    ChangeDialogA.add(BChangeACancel, null);
    MainScreen.add(OptionDialog, null);
    OptionDialog.add(CViewOp, null);
    OptionDialog.add(CViewReg, null);
    OptionDialog.add(LOptionDialog, null);
    OptionDialog.add(BOptionsCancel, null);
    OptionDialog.add(BOptionsOK, null);
    MainScreen.add(MemoryDump, null);
    MemoryDump.add(LMemoryDumpD, null);
    MemoryDump.add(LStartDump, null);
    MemoryDump.add(TEndDump, null);
    MemoryDump.add(TStartDump, null);
    MemoryDump.add(LMemoryBank, null);
    MemoryDump.add(LEndDump, null);
    MemoryDump.add(CVideo, null);
    MemoryDump.add(CROM, null);
    MemoryDump.add(CRAM, null);
    MemoryDump.add(BDumpOK, null);
    MemoryDump.add(BDumpCancel, null);
    MainScreen.add(OutputPanel, null);
    MainScreen.add(BFastMode, null);
    MainScreen.add(Debug, null);
    Debug.add(BStepMode, null);
    Debug.add(BInterrupt, null);
    Debug.add(BMemoryDump, null);
    Debug.add(BBreakpoint, null);
    Debug.add(BOptions, null);
    Debug.add(BSingleStep, null);
    Debug.add(LDebug, null);
    MainScreen.add(DalnonixCanvas, null);
    MainScreen.add(Logo, null);
    // Printer output sits at the top right, registers and opcodes at the top left, and memory
    // dumps below them.
    FPrinterScreen.setBounds(400,0,400,200);
    FViewRegOp.setBounds(0,0,400,200);
    FMemory.setBounds(0,200,400,200);
    // Debug and all dialog panels start hidden; BDebugMode and the dialog openers reveal them.
    Debug.setVisible(false);
    Debug.setFont( new Font( "Dialog", Font.BOLD, 12 ) );
    OptionDialog.setVisible(false);
    ChangeDialogA.setVisible(false);
    ChangeDialogB.setVisible(false);
    Breakpoint.setVisible(false);
    MemoryDump.setVisible(false);
    // Only the printer frame is visible at start. The register frame appears with debug mode, and
    // the memory frame appears after the first valid dump.
    FPrinterScreen.setVisible(true);
    FViewRegOp.setVisible(false);
    FMemory.setVisible(false);
    DalnonixCanvas.setVisible(true);
    Logo.setVisible(true);
    ErrorPanel.setVisible(false);
 }



	public void paint(Graphics g)
	{
	 // paint can be called before start() has built the screen, so it returns until the screen
	 // exists and reports it is ready.
	 if (screen == null || !screen.ready()) return;//If screen is not there just return
    screen.refresh();
	}

  /**
   * Switches between the two output components, but does nothing while a dialog is open. The
   * requested focus runs in every case, and after a switch the OutputPanel override sends it to
   * whichever component is now visible.
   */
  void BFastMode_actionPerformed(ActionEvent e) {
  if (DialogUp==false)
    {
    if (DrawMode==0)
      {
      DrawMode=1;
      BFastMode.setLabel("Real Mode On");
      // Real Mode pairs setMode(false) with a visible OutputCanvas; the else branch restores
      // setMode(true) with a visible OutputPanel.
      screen.setMode(false);
      OutputPanel.setVisible(false);
      OutputCanvas.setVisible(true);
      screen.refresh();
      }
    else
      {
      DrawMode=0;
      BFastMode.setLabel("Fast Mode On");
      screen.setMode(true);
      OutputPanel.setVisible(true);
      OutputCanvas.setVisible(false);
      screen.refresh();
      }
    }
	OutputPanel.requestFocus();
  }

  /**
   * The checkboxes are reloaded from the saved flags each time the panel opens. Changes that were
   * left by Cancel are therefore discarded on the next opening.
   */
  void BOptions_actionPerformed(ActionEvent e) {
  if (DialogUp==false)
    {
    DialogUp=true;
    CViewReg.setState(ViewRegisters);
    CViewOp.setState(ViewOpcodes);
    OptionDialog.setVisible(true);
    }
  // Runs even when another dialog blocked the opening, moving focus to this panel's button while
  // it stays hidden.
  BOptionsOK.requestFocus();
  }

  /**
   * Closes the breakpoint panel without parsing TBreakpoint; only SetBreak(false) is sent to the
   * CPU, and no new address. It is ignored while ErrorPanel is up, so the error must be
   * acknowledged first.
   */
  void BRemoveBreak_actionPerformed(ActionEvent e) {
  if (ErrorDialogUp==false)
    {
    DialogUp=false;
    Breakpoint.setVisible(false);
    cpu.SetBreak(false);
    screen.refresh();
    OutputPanel.requestFocus();
    }
  }

  /**
   * Stores the checkbox states that BSingleStep reads for its next trace, then closes the panel.
   */
  void BOptionsOK_actionPerformed(ActionEvent e) {
  ViewRegisters=CViewReg.getState();
  ViewOpcodes=CViewOp.getState();
  DialogUp=false;
  OptionDialog.setVisible(false);
  screen.refresh();
  OutputPanel.requestFocus();
  }

  /**
   * Closes the panel without touching ViewRegisters or ViewOpcodes.
   */
  void BOptionsCancel_actionPerformed(ActionEvent e) {
  DialogUp=false;
  OptionDialog.setVisible(false);
  OutputPanel.requestFocus();
  screen.refresh();
  }


  /**
   * Opens the disk A panel unless another dialog is up. The focus request runs either way.
   */
  void BChangeA_actionPerformed(ActionEvent e) {
  if (DialogUp==false)
    {
    DialogUp=true;
    ChangeDialogA.setVisible(true);
    }
  TChangeA.requestFocus();
  }

  /**
   * The panel is closed before loading. A failed load only prints to standard output and leaves no
   * dialog open and the text field unchanged.
   */
  void BChangeAOK_actionPerformed(ActionEvent e) {
  String VirtualLocation = TChangeA.getText();
  DialogUp=false;
  ChangeDialogA.setVisible(false);
  // The image is loaded into drive A; an empty path or a file that can't be read is reported.
  if (VirtualLocation.equals("") || !floppy.Load(0, VirtualLocation))
    {
    System.out.println("Error: Cannot load file");
    }
  OutputPanel.requestFocus();
  screen.refresh();
  }

  void BChangeACancel_actionPerformed(ActionEvent e) {
  DialogUp=false;
  ChangeDialogA.setVisible(false);
  OutputPanel.requestFocus();
  screen.refresh();
  }

  void BChangeB_actionPerformed(ActionEvent e) {
  if (DialogUp==false)
    {
    DialogUp=true;
    ChangeDialogB.setVisible(true);
    }
  TChangeB.requestFocus();
  }

  /**
   * Works like the disk A handler, but loads into drive index 1. The empty check short-circuits,
   * so Load is not called with an empty path.
   */
  void BChangeBOK_actionPerformed(ActionEvent e) {
  String VirtualLocation = TChangeB.getText();
  DialogUp=false;
  ChangeDialogB.setVisible(false);
  if (VirtualLocation.equals("") || !floppy.Load(1, VirtualLocation))
    {
    System.out.println("Error: cannot load disk image");
    }
  OutputPanel.requestFocus();
  screen.refresh();
  }

  void BChangeBCancel_actionPerformed(ActionEvent e) {
  DialogUp=false;
  ChangeDialogB.setVisible(false);
  OutputPanel.requestFocus();
  screen.refresh();
  }

  /**
   * Opens the memory dump panel unless another dialog is up, then puts the cursor in the start
   * field.
   */
  void BMemoryDump_actionPerformed(ActionEvent e) {
  if (DialogUp==false)
    {
    DialogUp=true;
    MemoryDump.setVisible(true);
    }
  TStartDump.requestFocus();
  }

  /**
   * Reads start, end and bank from the panel, parses both addresses by hand, and if both parse,
   * appends one line per address to the memory window. On a bad character the panel stays open
   * with DialogUp still set, and ErrorPanel is shown over it.
   */
  void BDumpOK_actionPerformed(ActionEvent e)
  {
  String MemoryStart = TStartDump.getText();
  String MemoryEnd = TEndDump.getText();
  int FinalStart = 0;
  int FinalEnd = 0;
  int count=0;
  boolean valid=true;
  int MemoryBank;
  int length;
  // The radio group allows one selection: RAM gives bank 0, ROM gives 1, and anything else means
  // Video RAM, 2.
  if (CRAM.getState()) MemoryBank=0;
  else if (CROM.getState()) MemoryBank=1;
  else { MemoryBank=2; }
  // Empty input is not parsed, and the value stays 0.
  if (MemoryStart.length()>0)
    {
    // Only a lowercase "0x" prefix selects hex. The loop walks right to left and stops before
    // index 2, so the prefix itself is not read. For example, "0x1F" gives 15 times 16^0 plus 1
    // times 16^1, which is 31, and a bare "0x" gives 0 without error.
    if (MemoryStart.startsWith("0x"))
      {
      length = MemoryStart.length();
      for (int i=length-1; i>1; i--)
        {
        switch (MemoryStart.charAt(i))
          {
          // A zero adds nothing but still advances count, so the digits to its left get the right
          // weight.
          case '0':
            count++;
            break;
          case '1':
            FinalStart += (1 * ((int) Math.pow(16,count++)));
            break;
          case '2':
            FinalStart += (2 * ((int) Math.pow(16,count++)));
            break;
          case '3':
            FinalStart += (3 * ((int) Math.pow(16,count++)));
            break;
          case '4':
            FinalStart += (4 * ((int) Math.pow(16,count++)));
            break;
          case '5':
            FinalStart += (5 * ((int) Math.pow(16,count++)));
            break;
          case '6':
            FinalStart += (6 * ((int) Math.pow(16,count++)));
            break;
          case '7':
            FinalStart += (7 * ((int) Math.pow(16,count++)));
            break;
          case '8':
            FinalStart += (8 * ((int) Math.pow(16,count++)));
            break;
          case '9':
            FinalStart += (9 * ((int) Math.pow(16,count++)));
            break;
          case 'a':
          case 'A':
            FinalStart += (10 * ((int) Math.pow(16,count++)));
            break;
          case 'b':
          case 'B':
            FinalStart += (11 * ((int) Math.pow(16,count++)));
            break;
          case 'c':
          case 'C':
            FinalStart += (12 * ((int) Math.pow(16,count++)));
            break;
          case 'd':
          case 'D':
            FinalStart += (13 * ((int) Math.pow(16,count++)));
            break;
          case 'e':
          case 'E':
            FinalStart += (14 * ((int) Math.pow(16,count++)));
            break;
          case 'f':
          case 'F':
            FinalStart += (15 * ((int) Math.pow(16,count++)));
            break;
          // An unknown character shows ErrorPanel and marks the input invalid without advancing
          // count. The loop still runs to the end, but the sum is thrown away because valid is
          // false.
          default:
            ErrorPanel.setVisible(true);
            ErrorDialogUp=true;
            valid=false;
            break;
          }
        }
      }
    else
      {
      // Without the prefix, the text is read as decimal in the same right-to-left way. For
      // example, "250" gives 0, then 5 times 10, then 2 times 100, which is 250. "0X10" falls here
      // and fails on the 'X'.
      length = MemoryStart.length();
      for (int j=length-1; j>=0; j--)
        {
        switch (MemoryStart.charAt(j))
          {
          case '0':
            count++;
            break;
          case '1':
            FinalStart += (1 * ((int) Math.pow(10,count++)));
            break;
          case '2':
            FinalStart += (2 * ((int) Math.pow(10,count++)));
            break;
          case '3':
            FinalStart += (3 * ((int) Math.pow(10,count++)));
            break;
          case '4':
            FinalStart += (4 * ((int) Math.pow(10,count++)));
            break;
          case '5':
            FinalStart += (5 * ((int) Math.pow(10,count++)));
            break;
          case '6':
            FinalStart += (6 * ((int) Math.pow(10,count++)));
            break;
          case '7':
            FinalStart += (7 * ((int) Math.pow(10,count++)));
            break;
          case '8':
            FinalStart += (8 * ((int) Math.pow(10,count++)));
            break;
          case '9':
            FinalStart += (9 * ((int) Math.pow(10,count++)));
            break;
          default:
            ErrorPanel.setVisible(true);
            ErrorDialogUp=true;
            valid=false;
            break;
          }
        }
      }
    }
  // count is shared by both parses. Without this reset, the end address's digits would be weighted
  // starting from the start address's digit count.
  count=0;
  // The end field is parsed exactly like the start field. An empty end stays 0, so the dump loop
  // below appends nothing.
  if (MemoryEnd.length()>0)
    {
    if (MemoryEnd.startsWith("0x"))
      {
      length = MemoryEnd.length();
      for (int i=length-1; i>1; i--)
        {
        switch (MemoryEnd.charAt(i))
          {
          case '0':
            count++;
            break;
          case '1':
            FinalEnd += (1 * ((int) Math.pow(16,count++)));
            break;
          case '2':
            FinalEnd += (2 * ((int) Math.pow(16,count++)));
            break;
          case '3':
            FinalEnd += (3 * ((int) Math.pow(16,count++)));
            break;
          case '4':
            FinalEnd += (4 * ((int) Math.pow(16,count++)));
            break;
          case '5':
            FinalEnd += (5 * ((int) Math.pow(16,count++)));
            break;
          case '6':
            FinalEnd += (6 * ((int) Math.pow(16,count++)));
            break;
          case '7':
            FinalEnd += (7 * ((int) Math.pow(16,count++)));
            break;
          case '8':
            FinalEnd += (8 * ((int) Math.pow(16,count++)));
            break;
          case '9':
            FinalEnd += (9 * ((int) Math.pow(16,count++)));
            break;
          case 'a':
          case 'A':
            FinalEnd += (10 * ((int) Math.pow(16,count++)));
            break;
          case 'b':
          case 'B':
            FinalEnd += (11 * ((int) Math.pow(16,count++)));
            break;
          case 'c':
          case 'C':
            FinalEnd += (12 * ((int) Math.pow(16,count++)));
            break;
          case 'd':
          case 'D':
            FinalEnd += (13 * ((int) Math.pow(16,count++)));
            break;
          case 'e':
          case 'E':
            FinalEnd += (14 * ((int) Math.pow(16,count++)));
            break;
          case 'f':
          case 'F':
            FinalEnd += (15 * ((int) Math.pow(16,count++)));
            break;
          default:
            ErrorPanel.setVisible(true);
            ErrorDialogUp=true;
            valid=false;
            break;
          }
        }
      }
    else
      {
      length = MemoryEnd.length();
      for (int j=length-1; j>=0; j--)
        {
        switch (MemoryEnd.charAt(j))
          {
          case '0':
            count++;
            break;
          case '1':
            FinalEnd += (1 * ((int) Math.pow(10,count++)));
            break;
          case '2':
            FinalEnd += (2 * ((int) Math.pow(10,count++)));
            break;
          case '3':
            FinalEnd += (3 * ((int) Math.pow(10,count++)));
            break;
          case '4':
            FinalEnd += (4 * ((int) Math.pow(10,count++)));
            break;
          case '5':
            FinalEnd += (5 * ((int) Math.pow(10,count++)));
            break;
          case '6':
            FinalEnd += (6 * ((int) Math.pow(10,count++)));
            break;
          case '7':
            FinalEnd += (7 * ((int) Math.pow(10,count++)));
            break;
          case '8':
            FinalEnd += (8 * ((int) Math.pow(10,count++)));
            break;
          case '9':
            FinalEnd += (9 * ((int) Math.pow(10,count++)));
            break;
          default:
            ErrorPanel.setVisible(true);
            ErrorDialogUp=true;
            valid=false;
            break;
          }
        }
      }
    }
  // On success the dialog closes and the memory frame appears. The dump is appended to TADump, so
  // successive dumps accumulate in that window.
  if (valid)
    {
    DialogUp = false;
    MemoryDump.setVisible(false);
    FMemory.setVisible(true);

    if (MemoryBank==0)
      {
      // The end is exclusive: start 0x10 and end 0x14 dump four addresses, 0x10 to 0x13. If the
      // start is not below the end, nothing is appended.
      for (int d=FinalStart;d<FinalEnd;d++)
        {
        // Addresses are folded into 16 bits, so 0x10005 reads address 0x0005.
        int g=d & 0xffff;
        // Each line is the address formatted by cpu.printhex with width 4, a colon, then the value
        // with width 2.
        TADump.append(cpu.printhex(g,4)+":");
        TADump.append(cpu.printhex(hardware.ReadRAM(g),2)+"\n");
        }
      }
    if (MemoryBank==1)
      {
      // Same loop as for RAM, reading hardware.ReadROM instead.
      for (int d=FinalStart;d<FinalEnd;d++)
        {
        int g=d & 0xffff;
        TADump.append(cpu.printhex(g,4)+":");
        TADump.append(cpu.printhex(hardware.ReadROM(g),2)+"\n");
        }
      }
    if (MemoryBank==2)
      {
      // Same loop again, reading hardware.ReadVideo.
      for (int d=FinalStart;d<FinalEnd;d++)
        {
        int g=d & 0xffff;
        TADump.append(cpu.printhex(g,4)+":");
        TADump.append(cpu.printhex(hardware.ReadVideo(g),2)+"\n");
        }
      }
    screen.refresh();
    OutputPanel.requestFocus();
    }
  }


  /**
   * Closes the panel without parsing either field.
   */
  void BDumpCancel_actionPerformed(ActionEvent e) {
  DialogUp=false;
  MemoryDump.setVisible(false);
  OutputPanel.requestFocus();
  screen.refresh();
  }

  /**
   * Opens the breakpoint panel unless another dialog is up, then focuses its text field.
   */
  void BBreakpoint_actionPerformed(ActionEvent e) {
  if (DialogUp==false)
    {
    DialogUp=true;
    Breakpoint.setVisible(true);
    }
  TBreakpoint.requestFocus();
  }

  /**
   * This uses the same right-to-left parsing rules as the memory dump. For example, "0x100" sets a
   * breakpoint at 256, and empty input sets it at address 0.
   */
  void BBreakpointOK_actionPerformed(ActionEvent e) {
  String SetBreakpoint = TBreakpoint.getText();
  int FinalInt = 0;
  int length;
  int count=0;
  boolean valid=true;
  if (SetBreakpoint.length()>0)
    {
    if (SetBreakpoint.startsWith("0x"))
      {
      length = SetBreakpoint.length();
      for (int i=length-1; i>1; i--)
        {
        switch (SetBreakpoint.charAt(i))
          {
          case '0':
            count++;
            break;
          case '1':
            FinalInt += (1 * ((int) Math.pow(16,count++)));
            break;
          case '2':
            FinalInt += (2 * ((int) Math.pow(16,count++)));
            break;
          case '3':
            FinalInt += (3 * ((int) Math.pow(16,count++)));
            break;
          case '4':
            FinalInt += (4 * ((int) Math.pow(16,count++)));
            break;
          case '5':
            FinalInt += (5 * ((int) Math.pow(16,count++)));
            break;
          case '6':
            FinalInt += (6 * ((int) Math.pow(16,count++)));
            break;
          case '7':
            FinalInt += (7 * ((int) Math.pow(16,count++)));
            break;
          case '8':
            FinalInt += (8 * ((int) Math.pow(16,count++)));
            break;
          case '9':
            FinalInt += (9 * ((int) Math.pow(16,count++)));
            break;
          case 'a':
          case 'A':
            FinalInt += (10 * ((int) Math.pow(16,count++)));
            break;
          case 'b':
          case 'B':
            FinalInt += (11 * ((int) Math.pow(16,count++)));
            break;
          case 'c':
          case 'C':
            FinalInt += (12 * ((int) Math.pow(16,count++)));
            break;
          case 'd':
          case 'D':
            FinalInt += (13 * ((int) Math.pow(16,count++)));
            break;
          case 'e':
          case 'E':
            FinalInt += (14 * ((int) Math.pow(16,count++)));
            break;
          case 'f':
          case 'F':
            FinalInt += (15 * ((int) Math.pow(16,count++)));
            break;
          // As in the memory dump, a bad character leaves the breakpoint panel open under
          // ErrorPanel. No breakpoint is changed.
          default:
            ErrorPanel.setVisible(true);
            ErrorDialogUp=true;
            valid=false;
            break;
          }
        }
      }
    else
      {
      length = SetBreakpoint.length();
      for (int j=length-1; j>=0; j--)
        {
        switch (SetBreakpoint.charAt(j))
          {
          case '0':
            count++;
            break;
          case '1':
            FinalInt += (1 * ((int) Math.pow(10,count++)));
            break;
          case '2':
            FinalInt += (2 * ((int) Math.pow(10,count++)));
            break;
          case '3':
            FinalInt += (3 * ((int) Math.pow(10,count++)));
            break;
          case '4':
            FinalInt += (4 * ((int) Math.pow(10,count++)));
            break;
          case '5':
            FinalInt += (5 * ((int) Math.pow(10,count++)));
            break;
          case '6':
            FinalInt += (6 * ((int) Math.pow(10,count++)));
            break;
          case '7':
            FinalInt += (7 * ((int) Math.pow(10,count++)));
            break;
          case '8':
            FinalInt += (8 * ((int) Math.pow(10,count++)));
            break;
          case '9':
            FinalInt += (9 * ((int) Math.pow(10,count++)));
            break;
          default:
            ErrorPanel.setVisible(true);
            ErrorDialogUp=true;
            valid=false;
            break;
          }
        }
      }
    }
  if (valid)
    {
    DialogUp = false;
    Breakpoint.setVisible(false);
    // The address is stored before the break is enabled, so the CPU does not see the break turned
    // on with the previous address.
    cpu.SetBreakPoint(FinalInt);
    cpu.SetBreak(true);
    OutputPanel.requestFocus();
    screen.refresh();
    }
  }

  /**
   * Ignored while ErrorPanel is up. After BErrorOK, Cancel closes the panel and leaves any earlier
   * breakpoint as it was.
   */
  void BBreakpointCancel_actionPerformed(ActionEvent e) {
  if (ErrorDialogUp==false)
    {
    DialogUp=false;
    Breakpoint.setVisible(false);
    OutputPanel.requestFocus();
    screen.refresh();
    }
  }

  void BReset_actionPerformed(ActionEvent e) {
  // Focus returns to the output area so that keys typed after the click still reach sio.
  hardware.ResetAssert();
	OutputPanel.requestFocus();
  }

  void BInterrupt_actionPerformed(ActionEvent e) {
  hardware.NMIAssert();
	OutputPanel.requestFocus();
  }

  void BStepMode_actionPerformed(ActionEvent e) {
  // The label doubles as the mode state: "Run Mode" switches the CPU into step mode and relabels
  // the button, and any other label switches it back.
  if (BStepMode.getLabel() == "Run Mode")
    {
    BStepMode.setLabel("Step Mode");
    cpu.SetStepMode(true);
    }
  else
    {
    BStepMode.setLabel("Run Mode");
    cpu.SetStepMode(false);
    }
	OutputPanel.requestFocus();
  }

  /**
   * Does nothing while a dialog is open. Turning debug off also hides both trace windows, returns
   * the CPU to run mode with the matching label, and clears the break. Debug mode therefore starts
   * each time from plain running.
   */
  void BDebugMode_actionPerformed(ActionEvent e) {
  if (DialogUp==false)
    {
    if (BDebugMode.getLabel() == "Debug Mode Off")
      {
      Debug.setVisible(true);
      BDebugMode.setLabel("Debug Mode On");
      FViewRegOp.setVisible(true);
      }
    else
      {
      Debug.setVisible(false);
      BDebugMode.setLabel("Debug Mode Off");
      FViewRegOp.setVisible(false);
      FMemory.setVisible(false);
      cpu.SetStepMode(false);
      BStepMode.setLabel("Run Mode");
      cpu.SetBreak(false);
      }
    }
	OutputPanel.requestFocus();
  }

  void BSingleStep_actionPerformed(ActionEvent e) {
  // Registers and flags are captured before Step is called, so each trace shows the state before
  // the instruction, followed by the opcode read afterwards.
  String Regs = cpu.Registers2String();
  String Flags = cpu.Flags2String();
  // Step is sent before the mode is checked. Outside step mode the only output is the error line.
  cpu.Step();
  if (cpu.GetStepMode())
    {
    // Spins until the CPU reports it is no longer busy, so Opcode2String below reflects the
    // finished step.
    while (cpu.Busy()) {
    };
    if (ViewOpcodes)
      {
      TARegOp.append(cpu.Opcode2String()+"\n");
      }
    if (ViewRegisters)
      {
      TARegOp.append(Regs+"\n");
      TARegOp.append(Flags+"\n");
      TARegOp.append("\n");
      }
    }
  else TARegOp.append("Error: Not in step mode\n");
	OutputPanel.requestFocus();
  }

	/**
	 * Both OutputPanel and OutputCanvas route typed characters here. Each character is cast to
	 * short and passed to sio, so 'A' sends 65.
	 */
	void OutputPanel_keyTyped(KeyEvent e)
	{
		sio.SendKey ((short) e.getKeyChar());
	}

  /**
   * Hides ErrorPanel and clears ErrorDialogUp. The dialog that raised the error stays open with
   * DialogUp still set, so the value can be corrected and resubmitted.
   */
  void BErrorOK_actionPerformed(ActionEvent e)
  {
  ErrorPanel.setVisible(false);
  ErrorDialogUp=false;
  screen.refresh();
  }

  /**
   * The single container with a null layout that holds every on-applet control and dialog panel.
   */
  Panel MainScreen = new Panel();
  Label LVersion = new Label();
  Button BDebugMode = new Button();
  Button BFastMode = new Button();
  Button BReset = new Button();
  Button BChangeA = new Button();
  Button BChangeB = new Button();
  Panel Debug = new Panel();
  Button BStepMode = new Button();
  Button BSingleStep = new Button();
  Button BBreakpoint = new Button();
  Button BMemoryDump = new Button();
  Button BInterrupt = new Button();
  Button BOptions = new Button();
  Label LDebug = new Label();
  /**
   * Receives typed keys through the listener added in jbInit, and is the usual focus target after
   * each handler.
   */
  Panel OutputPanel = new Panel() {
    // Hidden in Real Mode, the panel hands the focus to the canvas that is shown instead.
    public void requestFocus() {
      if (isVisible()) super.requestFocus(); else OutputCanvas.requestFocus();
    }
  };
  Panel OptionDialog = new Panel();
  Checkbox CViewReg = new Checkbox();
  Checkbox CViewOp = new Checkbox();
  Label LOptionDialog = new Label();
  Button BOptionsOK = new Button();
  Button BOptionsCancel = new Button();
  Panel ChangeDialogA = new Panel();
  Label LChangeDialogA = new Label();
  TextField TChangeA = new TextField();
  Label LChangeA = new Label();
  Button BChangeAOK = new Button();
  Button BChangeACancel = new Button();
  Panel ChangeDialogB = new Panel();
  Label LChangeDialogB = new Label();
  Label LChangeB = new Label();
  TextField TChangeB = new TextField();
  Button BChangeBOK = new Button();
  Button BChangeBCancel = new Button();
  Panel Breakpoint = new Panel();
  Label LBreakpointD = new Label();
  Label LBreakpoint = new Label();
  TextField TBreakpoint = new TextField();
  Button BBreakpointOK = new Button();
  Button BBreakpointCancel = new Button();
  Panel MemoryDump = new Panel();
  Label LMemoryDumpD = new Label();
  Label LStartDump = new Label();
  TextField TStartDump = new TextField();
  Label LEndDump = new Label();
  TextField TEndDump = new TextField();
  Label LMemoryBank = new Label();
  CheckboxGroup CBGMemoryBank = new CheckboxGroup();
  Checkbox CRAM = new Checkbox("RAM", CBGMemoryBank, true);
  Checkbox CROM = new Checkbox("ROM", CBGMemoryBank, false);
  Checkbox CVideo = new Checkbox("Video RAM", CBGMemoryBank, false);
  Button BDumpOK = new Button();
  Button BDumpCancel = new Button();
  /**
   * Top-level windows for printer output, register and opcode traces, and memory dumps; destroy()
   * disposes all three.
   */
  Frame FPrinterScreen = new Frame();
  Frame FViewRegOp = new Frame();
  Frame FMemory = new Frame();
  TextArea TAPrinter = new TextArea();
  TextArea TARegOp = new TextArea();
  TextArea TADump = new TextArea();
	/**
	 * Shown at the top right of MainScreen; start() and stop() drive it along with the emulator
	 * objects.
	 */
	ImageCanvas DalnonixCanvas = new ImageCanvas();
	/**
	 * Null until the first start(), which creates it, so OutputPanel's focus override relies on
	 * start() having run when the panel is hidden.
	 */
	OutCanvas OutputCanvas;
  Button BRemoveBreak = new Button();
  Panel ErrorPanel = new Panel();
  Button BErrorOK = new Button();
  Label LError = new Label();
}
