/*
 * Drives a request and reply exchange with a device over a javax.comm serial port, a native USB
 * connector, a network connector or a dialled modem, and hands every reply to a Protocol to judge.
 * The first two constructors open the streams and start a CommThread once the link is up; that
 * thread starts a TimeoutThread which counts tenths of a second. Before startComm, scheduleCommand
 * collects init and scheduled commands and preInitExecute sends single commands. startComm fixes
 * the lists and switches the thread to init commands, then to a loop mixing sync, async and
 * scheduled commands. endComm clears the shared flags that stop both threads and closes the link.
 */
package com.galberio.nsio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JOptionPane;

public class Serial {

  /**
   * Prints the name of each port the javax.comm driver reports, one per line, on standard output.
   */
  public static void printPortNames() {

    Enumeration pList = CommPortIdentifier.getPortIdentifiers();
    while(pList.hasMoreElements())
      System.out.println(((CommPortIdentifier)pList.nextElement()).getName());

  }


  /**
   * Command kinds for scheduleCommand; any other value is ignored there without error.
   */
  public static final int INIT_COMMAND = 0;
  public static final int SCHEDULED_COMMAND = 1;

  /**
   * Results of transmit and Protocol.accept; transmit keeps polling while accept returns the value
   * of COMMAND_WAITING, which equals COMMAND_TIMEOUT.
   */
  public static final int COMMAND_EXECUTED = 0;
  public static final int COMMAND_TIMEOUT = 1;
  public static final int COMMAND_WAITING = 1;
  public static final int COMMAND_ERROR = 2;

  public static final int MODEM_NOANSWER = 0;
  public static final int MODEM_ERROR = 1;
  public static final int MODEM_CONNECT = 2;

  /**
   * A timeout equal to this value makes TimeoutThread.isTimedOut return false whatever the count.
   */
  public static final int TIMEOUT_INFINITE = 9999;

  /**
   * started is set by startComm and cleared by endComm and gates the command methods and
   * CommThread's main loop; commOpen is set when a CommThread is built and cleared by endComm, and
   * every thread loop and wait loop stops on it.
   */
  boolean started = false;
  boolean commOpen = false;
  boolean modemConnected = false;

  Vector initCommands = new Vector();
  Vector scheduledCommands = new Vector();
  /**
   * Keeps CommThread in its pre-init loop; setCommands and endComm clear it.
   */
  boolean running = true;
  /**
   * Index of the init command being sent, written by CommThread; it drops back to 0 whenever an
   * init command fails.
   */
  int initProgress;
  /**
   * False only while CommThread is sending an async command it has already taken off the queue.
   */
  boolean asyncIdle = true;

  /**
   * The timeout is read when a CommThread builds its TimeoutThread, so a later setParams does not
   * change that thread's limit.
   */
  int delayMs = 20;
  int timeoutDeciSeconds = 50;

  /**
   * When true, a failed scheduled command also calls protocol.commTimeout; failed async and sync
   * commands call it regardless.
   */
  boolean notifyOptionalTimeout = false;
  PrintStream log = System.out;

  /**
   * Set by CommThread after the last init command succeeds, cleared by startComm.
   */
  public boolean finishedInit = false;

  Protocol protocol;
  Placeholder lock;

  private TimeoutThread timeoutThread;
  private CommThread commThread;

  CommPortIdentifier portIdentifier;
  SerialPort serialPort;
  InputStream inputStream;
  OutputStream outputStream;

  ModemData modemData;

  USBConnector usbConnector;
  NETConnector netConnector;

  public Serial() {
  }

  /**
   * Port "USB" uses the native USB connector, names starting with "NET" ask the user for an
   * address in a dialog, and any other name is opened through javax.comm. Any failure is printed
   * and rethrown as SerialException naming the port.
   */
  public Serial(
      String port, int bps, int databit, int stop, int parity, boolean rts,
      Protocol protocol, PrintStream log, int msDelayTime, int deciSecondsTimeout,
      boolean notifyOptionalTimeout
  ) throws SerialException {

    try {

      this.protocol = protocol;
      this.log = log;

      delayMs = msDelayTime;
      timeoutDeciSeconds = deciSecondsTimeout;
      this.notifyOptionalTimeout = notifyOptionalTimeout;

      log.println("Initializing serial port " + port + "...");

      if (port.equals("USB")) {

        usbConnector = new USBConnector();
        inputStream = usbConnector.getInputStream();
        outputStream = usbConnector.getOutputStream();

      }
      else if (port.startsWith("NET")) {

        netConnector = new NETConnector(JOptionPane.showInputDialog("<html>Please insert net address. <p><b>NOTE: Changes are disabled."));
        inputStream = netConnector.getInputStream();
        outputStream = netConnector.getOutputStream();

      }
      else {
        // Publishes the port name in the SERIAL_PORT_LIST system property before getPortIdentifier
        // looks it up.
        Properties props = System.getProperties();
        props.put("SERIAL_PORT_LIST", port);
        System.setProperties(props);

        portIdentifier = CommPortIdentifier.getPortIdentifier(port);
        serialPort = (SerialPort)portIdentifier.open("New serial i/o", 2000);

        inputStream = serialPort.getInputStream();
        outputStream = serialPort.getOutputStream();

        serialPort.setSerialPortParams(bps, databit, stop, parity);
        serialPort.setRTS(rts);
      }

      log.println("serial init ok");
      // The new thread sits in its pre-init loop until preInitExecute or startComm gives it work.
      commThread = new CommThread(inputStream, outputStream, log);
      commThread.start();

    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new SerialException("Can't open port " + port);
    }

  }

  /**
   * Opens the modem's port, sets its speed from the modem type and dials; a CommThread is started
   * only when dialling reports CONNECT, otherwise endComm closes the port again.
   */
  public Serial(ModemData modemData,
                Protocol protocol, PrintStream log) throws Exception {

    this.protocol = protocol;
    this.log = log;
    this.modemData = modemData;

    log.println("Initializing modem serial port " + modemData.port + "...");

    Properties props = System.getProperties();
    props.put("SERIAL_PORT_LIST", modemData.port);
    System.setProperties(props);

    portIdentifier = CommPortIdentifier.getPortIdentifier(modemData.port);

    serialPort = (SerialPort)portIdentifier.open("New serial i/o", 2000);

    inputStream = serialPort.getInputStream();
    outputStream = serialPort.getOutputStream();
    configure(modemData.type);

    if(!initModem()) endComm();
    else {
      commThread = new CommThread(inputStream, outputStream, log);
      commThread.start();
    }

  }

  /**
   * Opens and configures a plain javax.comm port without starting a CommThread or TimeoutThread.
   */
  public Serial(
      String port, int bps, int databit, int stop, int parity, boolean rts,
      PrintStream log
  ) throws Exception {

    this.log = log;

    log.println("Initializing serial port " + port + "...");

    Properties props = System.getProperties();
    props.put("SERIAL_PORT_LIST", port);
    System.setProperties(props);

    portIdentifier = CommPortIdentifier.getPortIdentifier(port);
    serialPort = (SerialPort)portIdentifier.open("New serial i/o", 2000);

    inputStream = serialPort.getInputStream();
    outputStream = serialPort.getOutputStream();

    serialPort.setSerialPortParams(bps, databit, stop, parity);
    serialPort.setRTS(rts);

    log.println("serial init ok");
    lock = new Placeholder();

  }

  class Placeholder {
  }

  /**
   * Returns true only for MODEM_CONNECT; a no-answer result is reported to Protocol here, while a
   * non-CONNECT reply was already reported by dialModem.
   */
  private boolean initModem() {

    switch (dialModem(modemData)) {

      case MODEM_ERROR:

        modemConnected = false;
        log.println("Modem error: ");
        break;

      case MODEM_NOANSWER:

        modemConnected = false;
        protocol.message("No answer");
        log.println("Modem error: no answer");
        break;

      case MODEM_CONNECT:

        modemConnected = true;
        log.println("Modem running");

        break;
    }

    return modemConnected;

  }

  /**
   * A type of exactly "Nokia phone" selects 19200 baud, any other 1200 baud, both with 8 data
   * bits, 1 stop bit and parity 0; a rejection by the driver is only printed.
   */
  public void configure(String type) {

    try {
      if (type.equals("Nokia phone")) serialPort.setSerialPortParams(19200, 8, 1, 0);
      else serialPort.setSerialPortParams(1200, 8, 1, 0);
    }
    catch (UnsupportedCommOperationException ex) {
      ex.printStackTrace();
    }

  }

  public void setRTS(boolean rts) {
    serialPort.setRTS(rts);
  }

  public void setDTR(boolean dtr) {
    serialPort.setDTR(dtr);
  }

  /**
   * Raises DTR, sends the init string, then the dial prefix plus number, each ended by CR and
   * followed by a 2 s pause whose replies are read and dropped. It then waits for a result:
   * MODEM_CONNECT for a reply starting with CONNECT, MODEM_NOANSWER when no bytes arrive in time,
   * and MODEM_ERROR for any other reply or an exception.
   */
  private int dialModem(ModemData modem) {

    try {

      boolean isCarrier;
      StringBuffer readBuffer = new StringBuffer();
      serialPort.setDTR(true);

      System.out.println("Initializing modem: " + modem.init);
      outputStream.write((modem.init + "\r").getBytes());
      Thread.sleep(2000);

      byte[] risp = new byte[inputStream.available()];
      inputStream.read(risp);

      System.out.println("Dialling: " + modem.tel);
      outputStream.write((modem.dial + modem.tel + "\r").getBytes());
      Thread.sleep(2000);

      if (inputStream.available() != 0) {
        risp = new byte[inputStream.available()];
        inputStream.read(risp);
      }

      int tries;
      String resp;

      // Each pass reads a new result. The loop repeats only while the trimmed text is exactly
      // "CARRIER".
      do {

        isCarrier = false;
        tries = 0;
        readBuffer.setLength(0);

        while (readBuffer.toString().equals("")) {

          // The 16th empty poll, after 15 sleeps of 2 s or about 30 s, gives up with
          // MODEM_NOANSWER.
          if (++tries > 15) return MODEM_NOANSWER;
          Thread.sleep(2000);

          while (inputStream.available() != 0) {
            readBuffer.append((char)inputStream.read());
          }

        }

        // The first bytes may be only part of the result line, so it waits 2 s more and appends
        // what arrived.
        Thread.sleep(2000);
        while (inputStream.available() != 0) {
          readBuffer.append((char)inputStream.read());
        }

        resp = readBuffer.toString().trim();
        System.out.println(resp);
        if (resp.equals("CARRIER")) isCarrier = true;

      } while (isCarrier);

      // For example a trimmed reply of "NO CARRIER" or "BUSY" ends the loop and is returned here
      // as MODEM_ERROR.
      if (!resp.startsWith("CONNECT")) {
        protocol.message("Modem error: " + resp);
        log.println("Modem error: " + resp);
        return MODEM_ERROR;
      }
      else System.out.println(resp);

      return MODEM_CONNECT;

    }
    catch (Exception ex) {
      ex.printStackTrace();

      return MODEM_ERROR;
    }

  }

  /**
   * Blocks until CommThread's pre-init loop has executed cmd or the connection closes; after
   * startComm that loop no longer runs, so the call waits until endComm.
   */
  public void preInitExecute(byte[] cmd) throws Exception {
    commThread.sendPreInit(cmd);
  }

  /**
   * Commands are only collected here; startComm copies both lists, and any addition after it
   * throws.
   */
  public void scheduleCommand(byte[] cmd, int cmdtype) throws Exception {

    switch (cmdtype) {

      case INIT_COMMAND:
        if (started) throw new Exception("Cannot add init command after protocol start.");
        initCommands.addElement(cmd);
        break;

      case SCHEDULED_COMMAND:
        if (started) throw new Exception("Cannot add scheduled command after protocol start.");
        scheduledCommands.addElement(cmd);
        break;

    }

  }

  /**
   * Appends cmd to CommThread's queue and returns at once; the thread sends it ahead of the next
   * scheduled command and resends it until Protocol accepts it.
   */
  public void asyncExecute(byte[] cmd) throws Exception {
    log.println("Async execute: " + new String(cmd));
    if (!started)
      throw new Exception("Cannot execute unscheduled command before protocol start!");
    commThread.queueAsync(cmd);
  }

  /**
   * Blocks until CommThread has executed cmd, resending after each failure, or until endComm.
   */
  public void syncExecute(byte[] cmd) throws Exception {
    log.println("Sync execute: " + new String(cmd));
    if (!started)
      throw new Exception("Cannot execute unscheduled command before protocol start!");
    commThread.runSyncCommand(cmd);
  }

  /**
   * Like syncExecute, but the command is sent once and a failure is reported through
   * protocol.commTimeout, then dropped.
   */
  public void syncExecuteOnce(byte[] cmd) throws Exception {
    log.println("Sync execute (once): " + new String(cmd));
    if (!started)
      throw new Exception("Cannot execute unscheduled command before protocol start!");
    commThread.runSyncCommandOnce(cmd);
  }

  /**
   * The new values take effect at the next startComm; a running CommThread keeps the log stream it
   * was built with.
   */
  public void setParams(int msDelayTime, int secondsTimeout, PrintStream log,
                        boolean notifyOptionalTimeout) {
    delayMs = msDelayTime;
    timeoutDeciSeconds = secondsTimeout;
    this.log = log;
    this.notifyOptionalTimeout = notifyOptionalTimeout;
  }

  /**
   * Equals the number of init commands once finishedInit is set.
   */
  public int getInitProgress() {
    return initProgress;
  }

  public int getAsyncProgress() {
    // after endComm the queue is not run any more, so nothing is pending
    if (!commOpen) return 0;
    // Counts queued commands plus one while a command is in flight; for example two queued and one
    // being sent gives 3.
    int progress = 1;
    if (asyncIdle) progress--;
    return progress + commThread.asyncQueue.size();
  }

  /**
   * Marks the protocol started, copies the collected lists into arrays and hands them to
   * CommThread, whose setCommands ends the pre-init loop so the init commands run next.
   */
  public void startComm() {

    finishedInit = false;
    log.println("Start comm");

    started = true;

    // Arrays are filled in insertion order, so commands go out in the order they were scheduled.
    byte[][] initCmd = new byte[initCommands.size()][];
    byte[][] stdCmd = new byte[scheduledCommands.size()][];

    Enumeration en = initCommands.elements();
    int i = 0;
    while (en.hasMoreElements()) {
      initCmd[i] = (byte[])en.nextElement();
      i++;
    }

    en = scheduledCommands.elements();
    i = 0;
    while (en.hasMoreElements()) {
      stdCmd[i] = (byte[])en.nextElement();
      i++;
    }

    commThread.setCommands(initCmd, stdCmd, delayMs, timeoutDeciSeconds, notifyOptionalTimeout);

  }

  /**
   * Clears running, started and commOpen first, which ends CommThread's loops, the callers' wait
   * loops and TimeoutThread. A connected modem is then hung up with "+++" between 1 s pauses, ATH
   * and DTR low, before the link is closed.
   */
  public void endComm() {

    running = false;
    started = false;
    commOpen = false;

    if (modemConnected) {

      try {

        log.println("Closing modem");
        Thread.sleep(1000);
        outputStream.write("+++".getBytes());

        Thread.sleep(1000);
        outputStream.write("ATH\r".getBytes());

        serialPort.setDTR(false);
        log.println("Modem closed");
        protocol.message("Modem: disconnect");

      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

    }

    log.println("Closing serial port");

    // Each constructor assigns only one of serialPort, usbConnector and netConnector, chosen by
    // the constructor and port name.
    if (serialPort != null) serialPort.close();
    else if (usbConnector != null) usbConnector.close();
    else netConnector.close();

  }

  /**
   * Single worker that owns all traffic on the streams; callers on other threads hand it work
   * through shared fields and poll until it is done.
   */
  class CommThread extends Thread {

    private byte[][] initCommands;
    private byte[][] scheduledCommands;
    /**
     * Filled by caller threads and drained by run, both through the synchronized enqueueOrPoll.
     */
    private Vector asyncQueue = new Vector();
    private int scheduleDelay;
    private InputStream input;
    private OutputStream output;
    private boolean syncPending = false;
    /**
     * preInitDone holds the last executed pre-init array, so sendPreInit can recognise its own
     * command by identity.
     */
    private volatile byte[] preInitDone;
    private boolean syncOnce;
    private boolean pending = false;
    private byte[] syncCommand;
    private volatile byte[] preInitCommand;
    private PrintStream log;
    private boolean notifyOptionalTimeout;

    /**
     * Marks the link open and starts the TimeoutThread with the current timeoutDeciSeconds before
     * run begins.
     */
    private CommThread(InputStream input, OutputStream output, PrintStream log) {

      this.input = input;
      this.output = output;
      this.log = log;
      commOpen = true;

      timeoutThread = new TimeoutThread(timeoutDeciSeconds);
      timeoutThread.start();

    }

    /**
     * Clearing Serial.running here releases run from its pre-init loop into the init sequence.
     */
    public void setCommands(byte[][] initCommand, byte[][] scheduledCommand,
                            int delayTime, int secondsTimeout, boolean notifyOptionalTimeout) {
      this.initCommands = initCommand;
      this.scheduledCommands = scheduledCommand;
      this.scheduleDelay = delayTime;
      this.notifyOptionalTimeout = notifyOptionalTimeout;
      running = false;
    }

    /**
     * Synchronized, so only one pre-init command is in flight; the caller sleeps in 100 ms steps
     * until run marks this exact array done.
     */
    public synchronized void sendPreInit(byte[] cmd) throws InterruptedException {
      preInitCommand = cmd;
      while (preInitDone != cmd && commOpen) Thread.sleep(100);
    }

    public void queueAsync(byte[] cmd) {
      enqueueOrPoll(cmd);
    }

    // a null argument takes the next queued command, anything else is appended
    private synchronized byte[] enqueueOrPoll(byte[] cmd) {
      if (cmd == null) {
        // run polls only after seeing the queue non-empty and is the only consumer, so element 0
        // exists.
        byte[] nextCmd = (byte[])asyncQueue.elementAt(0);
        asyncQueue.removeElementAt(0);
        return nextCmd;
      }
      else {
        asyncQueue.addElement(cmd);
        return null;
      }
    }


    // wait releases the monitor, so run can still take queued async commands meanwhile; a second
    // caller waits for the pending command first; after endComm nobody waits
    public synchronized void runSyncCommand(byte[] cmd) throws InterruptedException {
      while (syncPending && commOpen) wait(100);
      // false tells run to resend the command until Protocol accepts it.
      syncOnce = false;
      syncPending = true;
      syncCommand = cmd;
      while (syncPending && commOpen) wait(100);
    }

    /**
     * Same hand-off as runSyncCommand, but run sends the command a single time whatever the
     * result.
     */
    public synchronized void runSyncCommandOnce(byte[] cmd) throws InterruptedException {
      while (syncPending && commOpen) wait(100);
      syncOnce = true;
      syncPending = true;
      syncCommand = cmd;
      while (syncPending && commOpen) wait(100);
    }

    /**
     * Phases in order: dump of unsolicited device text on non-modem links, pre-init loop while
     * running, init sequence, then the main loop while started.
     */
    public void run() {

      if(!modemConnected) {
        try {
          // After 600 ms any bytes the device sent unprompted are printed as 7-bit characters,
          // rereading every 600 ms until none remain.
          Thread.sleep(600);
          System.out.print("PnP String: ");
          if (input.available() == 0) {
            System.out.println("n/a");
          }
          else do {
            for (int i = 0; i < input.available(); i++) {
              System.out.print((char)(input.read() & 0x7f));
            }
            Thread.sleep(600);
          } while (input.available() > 0);
        }
        catch (Exception ex) {
          // continue
        }
      }


      // pre-init phase, lasts until startComm hands over the command lists
      while (running) {
        int result = COMMAND_TIMEOUT;
        // Resends the same command until Protocol accepts it; acceptance clears it and releases
        // the sendPreInit of that command only.
        while (result != COMMAND_EXECUTED && running) {
          // Waits in 100 ms steps for sendPreInit to fill the slot; setCommands or endComm also
          // ends the wait.
          while (preInitCommand == null && running) {
            try {
              Thread.sleep(100);
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
          }

          byte[] cmd = preInitCommand;
          // The slot is still empty only when running was cleared, so the pre-init phase ends.
          if (cmd == null) break;
          log.println("Executing: " + new String(cmd));
          result = transmit(cmd);
          if(result == COMMAND_EXECUTED) {
            preInitCommand = null;
            preInitDone = cmd;
          }
          try {
            Thread.sleep(100);
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }

      // endComm before startComm ends the thread here
      if (!started) return;
      // a failed init command restarts the whole init sequence
      initProgress = 0;
      while (initProgress < initCommands.length) {
        log.println("Executing: " + new String(initCommands[initProgress]));
        // For example with three init commands, a failure at index 2 sets -1, the increment makes
        // 0 and the whole sequence restarts; there is no retry limit.
        if (transmit(initCommands[initProgress])
            != COMMAND_EXECUTED) initProgress = -1;
        initProgress++;
      }
      finishedInit = true;

      // Position in scheduledCommands, kept across sync and async commands sent in between.
      int count = 0;
      while (started) {

        // A sync request is served before queued async and scheduled commands on every pass.
        if (syncPending) {

          log.println("Executing: " + new String(syncCommand));

          if (syncOnce) {

            if (this.transmit(syncCommand)
                != COMMAND_EXECUTED) {
              protocol.commTimeout();
              log.println("Unscheduled sync command error, ignoring");
            }

          }
          else {

            while (this.transmit(syncCommand)
                != COMMAND_EXECUTED) {
              protocol.commTimeout();
              log.println("Unscheduled sync command error, retrying");
            }

          }

          // Clearing the flag releases the caller waiting in runSyncCommand or runSyncCommandOnce.
          syncPending = false;

        }
        else {

          // With nothing queued and no scheduled commands the loop idles in 100 ms sleeps.
          if (asyncQueue.isEmpty() && scheduledCommands.length == 0) {
            try {
              if (pending) {
                log.println("Passive waiting...");
                this.transmit(null);
              }
              else Thread.sleep(100);
            }
            catch (InterruptedException ex) {
              // continue
            }
          }
          else {

            // Scheduled commands run only when the async queue is empty, each after scheduleDelay
            // ms.
            if (asyncQueue.isEmpty()) {
              try {
                Thread.sleep(scheduleDelay);
              }
              catch (InterruptedException ex) {
              }

              log.println("Executing: " + new String(scheduledCommands[count]));

              if (this.transmit(scheduledCommands[count])
                  != COMMAND_EXECUTED) {
                if(notifyOptionalTimeout) protocol.commTimeout();
                log.println("Scheduled command error, ignoring");
              }

              // The length is non-zero here, since the outer test failed with an empty queue; with
              // three commands count goes 0, 1, 2, 0, and a failure still moves on.
              count = (count + 1) % scheduledCommands.length;
            }
            else {
              // Lets getAsyncProgress count this command, which is already off the queue.
              asyncIdle = false;
              byte[] cmd = enqueueOrPoll(null);
              log.println("Executing: " + new String(cmd));

              while (this.transmit(cmd) != COMMAND_EXECUTED) {
                protocol.commTimeout();
                log.println("Unscheduled async command error, retrying");
              }

              asyncIdle = true;
            }

          }

        }

      }

    }

    /**
     * Resets the timeout count, writes cmd (null writes nothing and only listens), then every 20
     * ms asks Protocol to judge the input until it stops returning COMMAND_WAITING. The result is
     * Protocol's status, COMMAND_TIMEOUT when TimeoutThread passes its limit or on an unexpected
     * exception, and COMMAND_EXECUTED once the link is closed.
     */
    private int transmit(byte[] cmd) {

      try {

        timeoutThread.resetCounter();
        BufferedInputStream buf;
        if (cmd != null) output.write(cmd);

        // A new buffer over the input is made per command and passed to Protocol.accept on each
        // poll.
        buf = new BufferedInputStream(input);

        int status;
        do {

          try {
            Thread.sleep(20);
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }

          // Polls every 20 ms and checks the timeout before asking Protocol. After endComm the
          // timeout no longer ticks, so the command counts as executed, as an I/O failure does.
          if (!commOpen) return COMMAND_EXECUTED;
          if (timeoutThread.isTimedOut()) return COMMAND_TIMEOUT;
          status = protocol.accept(cmd, buf);

        } while (status == COMMAND_WAITING);

        return status;

      }
      catch (IOException ioe) {

        // An I/O error while open counts as a timeout, so callers resend or report it.
        if (commOpen) {
          return COMMAND_TIMEOUT;
        }
        else {
          return COMMAND_EXECUTED;
        }

      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      return COMMAND_TIMEOUT;

    }

  }

  /**
   * Counts tenths of a second in the background; transmit resets the count before each command and
   * polls isTimedOut. With a limit of 50, the timeout is reached when the count hits 51, about 5.1
   * s after the reset.
   */
  class TimeoutThread extends Thread {

    private int elapsed = 0;
    private int timeoutLimit;

    public TimeoutThread(int deciSecondsTimeout) {
      timeoutLimit = deciSecondsTimeout;
    }

    public void resetCounter() {
      advance(true);
    }

    public boolean isTimedOut() {
      if(timeoutLimit == TIMEOUT_INFINITE) return false;
      return ((timeoutLimit < elapsed));
    }

    /**
     * The reset from CommThread and the tick from this thread share one synchronized method, so
     * neither update is lost.
     */
    private synchronized void advance(boolean reset) {
      if(reset) elapsed = 0;
      else elapsed++;
    }

    public void run() {

      try {

        // Ticks every 100 ms until endComm clears commOpen.
        while (commOpen) {
          Thread.sleep(100);
          advance(false);
        }

      }
      catch (Exception e) {
        e.printStackTrace();
      }

    }

  }

}
