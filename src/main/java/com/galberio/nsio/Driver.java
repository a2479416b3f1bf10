/*
 * Wraps a Protocol and turns high-level requests into protocol commands. Most methods act only
 * when the protocol is a GPSER: they cast it, build commands with its builder methods, and run
 * them through scheduleCommand, preInitExecute, syncExecute or asyncExecute. Batches of
 * asynchronous commands (history download, resets) end with waitForExecution, which polls the
 * protocol's pending count and reports progress to a DalmeRelTask. Several methods also clear
 * fields of the GPSER's vu object directly.
 */
package com.galberio.nsio;

import com.galberio.data.VirtualVUps;

import java.util.Vector;

import dalmerel.ConfChooser;
import dalmerel.DalmeRelTask;

public class Driver {

    private Protocol protocol;

    /**
     * Create a new Driver.
     * @param protocol The protocol to drive.
     * @param status The object to send status messages to.
     * @param messages The object to send informative messages to.
     */
    public Driver(Protocol protocol, CommStatus status, Messager messages) {
        // Status and message sinks go to the protocol; the Driver keeps no reference to them.
        this.protocol = protocol;
        protocol.setCommStatus(status);
        protocol.setMessager(messages);
    }

    /**
     * @return A boolean indicating if the protocol has finished initialization.
     */
    public boolean isFinishedInit() {
        return protocol.isFinishedInit();
    }

    /**
     * Schedules a standard schedule.
     */
    public void doStandardSchedule() throws Exception {
        if (protocol instanceof GPSER) {
            GPSER gpProtocol = (GPSER) this.protocol;
            // Status is queued before debug status, both as recurring scheduled commands.
            protocol.scheduleCommand(gpProtocol.requestStatus(), Serial.SCHEDULED_COMMAND);
            protocol.scheduleCommand(gpProtocol.debugStatus(), Serial.SCHEDULED_COMMAND);
        }
    }

    /**
     * Schedules identification and nominal operations.
     */
    public void doCheckModel() throws Exception {
        if (protocol instanceof GPSER) {
            GPSER gpProtocol = (GPSER) this.protocol;
            // Identification runs before nominal data, both ahead of normal communication.
            protocol.preInitExecute(gpProtocol.getIdentification());
            protocol.preInitExecute(gpProtocol.getNominal());
        }
    }

    /**
     * Reads the history record pointers (memory 59-60).
     */
    public void doRefresh() throws Exception {
        if (protocol instanceof GPSER) {
            GPSER gpProtocol = (GPSER) this.protocol;
            protocol.syncExecute(gpProtocol.getMemory(59, 2));
        }
    }

    /**
     * Schedules the testGeneral command.
     */
    public void doTestGeneral() {
        if (protocol instanceof GPSER) {
            GPSER gpProtocol = (GPSER) this.protocol;
            try {
                // Unlike the other tests this is asynchronous. Exceptions here, as in the methods
                // below, are printed and not passed to the caller.
                gpProtocol.asyncExecute(gpProtocol.testGeneral());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Executes the testPanel command.
     */
    public void doTestPanel() {
        if (protocol instanceof GPSER) {
            GPSER gpProtocol = (GPSER) this.protocol;
            try {
                gpProtocol.syncExecute(gpProtocol.testPanel());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Executes the testBattery command.
     */
    public void doTestBattery() {
        if (protocol instanceof GPSER) {
            GPSER gpProtocol = (GPSER) this.protocol;
            try {
                gpProtocol.syncExecute(gpProtocol.testBattery(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void doShutdown(int delaySeconds) {
        if (protocol instanceof GPSER) {
            GPSER gpProtocol = (GPSER) this.protocol;
            try {
                gpProtocol.syncExecute(gpProtocol.commandShutdown(delaySeconds));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void doReboot(int delaySeconds, int restoreMinutes) {
        if (protocol instanceof GPSER) {
            GPSER gpProtocol = (GPSER) this.protocol;
            try {
                gpProtocol.syncExecute(gpProtocol.commandRestore(delaySeconds, restoreMinutes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void downloadHistory(DalmeRelTask task) {
        // The cast is unchecked, so this method requires a GPSER protocol; any other type throws
        // ClassCastException, which is caught and printed below.
        GPSER gpProtocol = (GPSER) this.protocol;

        int size;
        int i;
        // Fresh empty vectors replace the event lists before any read is issued.
        gpProtocol.vu.EVENTS = new Vector<Integer>();
        gpProtocol.vu.EVENTSTT2 = new Vector<Integer>();
        try {
            // This runs synchronously, before recfirst and reclast are read below.
            gpProtocol.syncExecute(gpProtocol.getMemory(59, 2));
            if (ConfChooser.hasStoricoTT2(gpProtocol.vu.UPSSWVERSION)) {
                // In the TT2 layout the ring of records spans 256 to 4095, so pointers are clamped
                // to at least 256.
                gpProtocol.recfirst = Math.max(256, gpProtocol.recfirst);
                gpProtocol.reclast = Math.max(256, gpProtocol.reclast);
                if ((gpProtocol.reclast - gpProtocol.recfirst) >= 0) {
                    size = (gpProtocol.reclast - gpProtocol.recfirst) / 4;
                } else {
                    // Wrapped case: with recfirst 4000 and reclast 300, the result is
                    // (300-4000+3840)/4 = 35 records, matching the 24 reads from 4000 to 4096 plus
                    // 11 reads from 256 to 300.
                    size = (gpProtocol.reclast - gpProtocol.recfirst + 0xF00) / 4;
                }
                if ((gpProtocol.reclast - gpProtocol.recfirst) >= 0) {
                    // The != test requires that steps of 4 from recfirst land exactly on reclast.
                    // Equal pointers issue no reads.
                    for (i = gpProtocol.recfirst; i != gpProtocol.reclast; i += 4) {
                        gpProtocol.asyncExecute(gpProtocol.getMemory(i, 4));
                    }
                } else {
                    for (i = gpProtocol.recfirst; i != 4096; i += 4) {
                        gpProtocol.asyncExecute(gpProtocol.getMemory(i, 4));
                    }
                    for (i = 256; i != gpProtocol.reclast; i += 4) {
                        gpProtocol.asyncExecute(gpProtocol.getMemory(i, 4));
                    }
                }
            } else {
                if ((gpProtocol.reclast - gpProtocol.recfirst) >= 0) {
                    size = (gpProtocol.reclast - gpProtocol.recfirst) / 2;
                } else {
                    // In the older layout the ring spans 128 to 255 in 2-word records. For
                    // recfirst 250 and reclast 140 this gives (128-250+140)/2 = 9, matching the 3
                    // reads up to 256 plus 6 reads from 128 to 140.
                    size = (128 - gpProtocol.recfirst + gpProtocol.reclast) / 2;
                }
                if ((gpProtocol.reclast - gpProtocol.recfirst) >= 0) {
                    for (i = gpProtocol.recfirst; i != gpProtocol.reclast; i += 2) {
                        gpProtocol.asyncExecute(gpProtocol.getMemory(i, 2));
                    }
                } else {
                    for (i = gpProtocol.recfirst; i != 256; i += 2) {
                        gpProtocol.asyncExecute(gpProtocol.getMemory(i, 2));
                    }
                    for (i = 128; i != gpProtocol.reclast; i += 2) {
                        gpProtocol.asyncExecute(gpProtocol.getMemory(i, 2));
                    }
                }
            }
            // The record count becomes the progress maximum.
            this.waitForExecution(task, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetHistory(DalmeRelTask task) {
        if (protocol instanceof GPSER) {
            GPSER gpProtocol = (GPSER) this.protocol;
            try {
                if (ConfChooser.hasStoricoTT2(gpProtocol.vu.UPSSWVERSION)) {
                    // Both pointers are set to the start of the ring, so a later downloadHistory
                    // sees equal pointers and reads nothing.
                    gpProtocol.asyncExecute(gpProtocol.writeNum(59, 256));
                    gpProtocol.asyncExecute(gpProtocol.writeNum(60, 256));
                } else {
                    gpProtocol.asyncExecute(gpProtocol.writeNum(59, 128));
                    gpProtocol.asyncExecute(gpProtocol.writeNum(60, 128));
                }
                gpProtocol.vu.EVENTS = new Vector<Integer>();
                gpProtocol.vu.EVENTSTT2 = new Vector<Integer>();
                this.waitForExecution(task, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Waits until the asynchronous commands are done, reporting progress to the task.
    public void waitForExecution(DalmeRelTask task, int maxValue) throws InterruptedException {
        // Progress is maxValue+1 minus the pending count. For example, with maxValue 8 and 3
        // commands pending, the task is set to 6 of 8. Polling happens every 20 ms.
        while (protocol.getAsyncProgress() > 0) {
            task.setValue((maxValue + 1 - protocol.getAsyncProgress()), maxValue);
            Thread.sleep(20);
        }
        // After the queue empties, a further one-second pause happens before returning.
        Thread.sleep(1000);
    }

    public void resetClocks(DalmeRelTask task) {
        if (protocol instanceof GPSER) {
            GPSER gpProtocol = (GPSER) this.protocol;
            try {
                // Eight consecutive words, 72 to 79, are zeroed. The vu fields below hold the
                // words at 72, 74 and 76.
                gpProtocol.asyncExecute(gpProtocol.writeNum(72, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(73, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(74, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(75, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(76, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(77, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(78, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(79, 0));
                this.waitForExecution(task, 8);
                // Local copies are cleared only after the writes have drained.
                gpProtocol.vu.HYSTORFUNZ = 0;
                gpProtocol.vu.HYSTORBAT = 0;
                gpProtocol.vu.HYSTOROL = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resetContatori(DalmeRelTask task) {
        if (protocol instanceof GPSER) {
            GPSER gpProtocol = (GPSER) this.protocol;
            try {
                // The six event counters at 64 to 69 are zeroed. Here the vu fields are cleared
                // before waiting, not after.
                gpProtocol.asyncExecute(gpProtocol.writeNum(64, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(65, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(66, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(67, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(68, 0));
                gpProtocol.asyncExecute(gpProtocol.writeNum(69, 0));
                gpProtocol.vu.HYSTNUMBAT = 0;
                gpProtocol.vu.HYSTNUMBYP = 0;
                gpProtocol.vu.HYSTNUMSHC = 0;
                gpProtocol.vu.HYSTNUMOVRL = 0;
                gpProtocol.vu.HYSTNUMOVRT = 0;
                gpProtocol.vu.HYSTNUMOTH = 0;
                this.waitForExecution(task, 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Return the driver's protocol.
     * @return protocol.
     */
    public Protocol getProtocol() {
        return protocol;
    }

    public VirtualVUps getGPSERVU() {
        // Unchecked cast: valid only when the protocol is a GPSER.
        return ((GPSER) protocol).vu;
    }

    /**
     * Call this to start the driver and communications.
     */
    public void startComm() {
        // Plain delegation; the protocol itself starts communications.
        protocol.startComm();
    }

    /**
     * Call this to end the driver and communications.
     */
    public void endComm() {
        protocol.endComm();
    }
}
