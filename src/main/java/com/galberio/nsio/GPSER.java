/*
 * Exchanges framed request and reply packets with a UPS and stores the decoded results in the
 * shared VirtualVUps. The public methods build request packets; each starts with byte 2 and
 * carries two command bytes at positions 3 and 4. Byte 6 holds 48 plus the number of data bytes,
 * and the data is followed by four zero bytes and a closing 3 before applyIntegrity finishes the
 * packet. accept gathers incoming bytes from a 2 to a 3, using mark and reset so one packet may
 * arrive over several calls, and checks it with the scheme held in vu.ERRORCONTRL. It then passes
 * the packet and the request it answers to parseResponse, which dispatches on the reply's bytes 3
 * and 4. The identification reply sets ERRORCONTRL and isLC1, which every later packet is built,
 * checked or decoded with, and multi-word texts depend on memory addresses being read in order.
 */
package com.galberio.nsio;

import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import dalmerel.ConfChooser;

/**
 * Relies on the inherited serial, isRunning, commStatus and messager fields and on the decodeInt,
 * decodeAddress and decodeString helpers; the decoding state kept between replies lives in this
 * instance's own fields.
 */
public class GPSER extends Protocol {

    /**
     * Nothing in this class sets it; it decides whether a DS reply's offsets 34, 37, 59 and 62 are
     * read as the four CB values or as output load and extra input voltages.
     */
    public boolean isTT2 = false;
    /**
     * Set true when an identification reply's software version starts with SWM027 and never
     * cleared here; while set, memory replies for addresses above 60 go to the voltage threshold
     * tables instead of the register map.
     */
    public boolean isLC1 = false;

    /**
     * Parse results are stored here, and its ERRORCONTRL field decides how outgoing packets are
     * finished and incoming ones checked.
     */
    protected VirtualVUps vu;
    /**
     * Builds one text over several memory replies: the first address of a group starts it over,
     * later ones append, and the last copies it into vu.
     */
    private String telephone;
    /**
     * First and last record indexes read from memory word 0x3B, each kept to 12 bits and stored on
     * this object rather than in vu.
     */
    public int recfirst, reclast;

    /**
     * initialize GPSER on a serial port
     */
    // serial initialized here, it's part of this class
    public GPSER(String port, int speed, PrintStream log, VirtualVUps vu, int serialType) throws SerialException {
        this.vu = vu;
        // Creates the serial link here and passes this object to Serial; the modem constructor
        // leaves the link to Protocol instead.
        serial = new Serial(port, speed, 8, 1, 0, true, this, log, 20, 50, true);
        // setParams is given System.out, not the log stream passed to the constructor.
        serial.setParams(20, 50, System.out, true);
    }

    /**
     * Hands modemData and log to Protocol's constructor; only the device model is stored here.
     */
    public GPSER(ModemData modemData, PrintStream log, VirtualVUps vu) {
        // the object use another device to connect so serial from this class is not used
        super(modemData, log);
        this.vu = vu;
    }

    /** buffer holding the last UPS packet read **/
    byte[] buffer = new byte[200];
    
    /**
     * accept UPS status
     *
     * @param data request the response belongs to
     * @param input incoming bytes
     * @return 0: accepted<br>1: all packet not in buffer<br>2: bad packet
     */
    @Override
    public int accept(byte[] data, BufferedInputStream input) {

        // Works incrementally. A call that runs out of bytes returns COMMAND_WAITING with
        // isRunning still true, and the next call rewinds to the mark set last time and rescans
        // with the new bytes added. Bytes from the 2 through the 3 are copied into buffer, a
        // 200-byte array reused for every packet, so a longer packet makes the read throw and ends
        // as COMMAND_ERROR. parseResponse receives the whole array, not the packet length.
        try {
            try {
                if (isRunning) {
                    // A failing reset, for example before any mark exists or after more than 500
                    // bytes have been read past it, is ignored and scanning goes on from the
                    // current position.
                    input.reset(); // reset to last data on previous accept 
                } else {
                    // Start of a new packet: there is nothing to rewind to, so the scan is only
                    // flagged as running.
                    isRunning = true;
                }
            } catch (Exception e) {
            }

            // The 500-byte mark limit bounds how far a packet, with any noise ahead of it, may
            // grow over several calls before the rewind at the top no longer works.
            input.mark(500); // remember where the packet starts
            // signal NULL
            if (input.available() == 0) {
                // isRunning stays true here, so the next call rewinds to this same mark.
                return Serial.COMMAND_WAITING;
            }

            // found first means a start byte has been seen; it is cleared again before the search
            // for the end byte.
            boolean found = false;
            // n is the index, counted from the mark, of the byte just read; for the bytes 7, 2, x,
            // 3, start becomes 1 and end 3, so the three bytes 2, x, 3 are copied.
            int n = 0;
            int start = 0;
            do {
                if (!found) {
                    // Bytes before the first 2 are skipped as noise.
                    if (input.read() == 2) // STX
                    {
                        start = n;
                        found = true;
                    }
                } else {
                    found = false;
                    do {
                        if (!found) {
                            // The first byte read here is the one after the 2, at index n.
                            if (input.read() == 3) // ETX
                            {
                                found = true;
                                int end = n;
                                
                                // Rewinding to the mark and skipping start bytes lines the stream
                                // up on the 2, so the read takes exactly the packet.
                                input.reset(); /* go back to read the whole packet */
                                // Cleared so the next call sets its mark after this packet instead
                                // of rewinding back onto it.
                                isRunning = false;
                                input.skip(start);
                                input.read(buffer, 0, end - start + 1);
                                // Link activity is reported as soon as a framed packet arrives,
                                // before its integrity check.
                                commStatus.commResumed();
                                // A packet that fails the check is dropped unparsed; the stream
                                // has already moved past it, so it is not rescanned.
                                if (checkIntegrity(buffer, end - start + 1)) {
                                    // Decoding stores into vu, this object's telephone and record
                                    // fields, and commStatus; accept then reports
                                    // COMMAND_EXECUTED.
                                    parseResponse(data, buffer);
                                } else {
                                    return Serial.COMMAND_ERROR;
                                }
                                return Serial.COMMAND_EXECUTED; // received valid data
                            }
                        } else {
                            return Serial.COMMAND_ERROR; // double start or reuse of data
                        }
                        n++;
                        // Running out of bytes inside a packet leaves isRunning true, so the next
                        // call rescans this packet from the mark with more bytes.
                        if (input.available() == 0) {
                            return Serial.COMMAND_WAITING; // signal NULL
                        }
                    } while (true);
                }
                n++;
                if (input.available() == 0) {
                    return Serial.COMMAND_WAITING; // signal NULL
                }
            } while (true);
        } catch (Exception e) {
            // Any exception, such as a packet longer than buffer, is printed and reported as a bad
            // packet; isRunning keeps the value it had at that point.
            e.printStackTrace();
            return Serial.COMMAND_ERROR; // bad 
        }
    }

    /**
     * The value '?' skips the check entirely, as set by getIdentification before the reply that
     * reports the real scheme; '1' selects the CCITT CRC and any other value the checksum, each
     * given the packet length found by accept.
     */
    private boolean checkIntegrity(byte[] packet, int len) {
        if (vu.ERRORCONTRL == '?') {
            return true;
        }
        if (vu.ERRORCONTRL == '1') {
            return (Integrity.checkcrc_ccitt(packet, len));
        } else {
            return (Integrity.checkcheckSum(packet, len));
        }
    }

    /**
     * Makes the same choice as checkIntegrity, except that '?' has no case here and falls to the
     * checksum, so the identification request still goes out with a checksum while its reply is
     * accepted unchecked.
     */
    private void applyIntegrity(byte[] packet) {
        if (vu.ERRORCONTRL == '1') {
            Integrity.crc_ccitt(packet);
        } else {
            Integrity.checkSum(packet);
        }
    }

    // resp is the response and req is the request that need a response
    private String parseResponse(byte[] req, byte[] resp) {
         // Dispatches on the reply's bytes 3 and 4 and, for memory replies, on the address taken
         // from the request, so req must be the packet that resp answers. Values are read from
         // fixed offsets in resp, and risp gives the same offsets as characters. Apart from the
         // refusal, command-accepted, info, time and three-phase status branches, the returned
         // text is empty and the work is done by storing into vu.
         String s = "";
         String risp="";
         
         // Built from all of buffer, not just the packet; for single-byte text its character
         // offsets match the byte offsets used on resp.
         risp=new String(resp);
         System.out.println("RISP: "+risp);
             
         // A refusal is recognised before the command switch. Its code at byte 4 counts as low up
         // to 50 and high at 51 or 52; any other code only produces the returned text.
         if (resp[3]==0x15) { // NAK
             if ((char) resp[4]<=50) { // code LOW
                 // A rejected time read clears vu.deviceTime instead of showing a message.
                 if ((char) req[3]=='G' && (char) req[4]=='T') {
                     vu.deviceTime=null;
                 } else {
                     messager.message((char) req[3]+""+(char) req[4]+" command not supported!");
                 }
         
             } else if ((char) resp[4]<=52) { // code HIGH
                     // A high refusal shows a blocking dialog, and if the refused request has 'M'
                     // at byte 4, the letter memory replies use, the program exits.
                     JOptionPane.showMessageDialog(null, "Error in communication!","Error",JOptionPane.ERROR_MESSAGE);
                     if (req[4]=='M') System.exit(0);
             }  
             // The returned text names the refusal code whether or not a message or dialog was
             // shown.
             return "NAK!:"+ (char) resp[4]+"\n";
         } 
         // Dispatches on the reply's command letter; an inner switch on byte 4 picks the reply
         // type, and an unmatched type breaks out to the empty return at the end.
         switch (resp[3]) {
             case 'C': // command accepted
                 s=s+"Comando accettato!";
                return s;
             case 'D': // DEBUG Status
                switch (resp[4]) {
                    case 'S': // status (DS)
                        // FAULTLOCK is emptied first so that it holds nothing from earlier replies
                        // when handleFaultLock gets this one.
                        vu.FAULTLOCK.removeAllElements();
                        // Bytes 7 to 11 are five raw status bytes; the three flags below test
                        // single bits of the second and fourth.
                        vu.DSTATUS1=resp[7];
                        vu.DSTATUS2=resp[8];
                        vu.DSTATUS3=resp[9];
                        vu.DSTATUS4=resp[10];
                        vu.DSTATUS5=resp[11];
                        vu.LINEPRESENT=(vu.DSTATUS2&0x02)==0x02;
                        vu.BOOSTPFC_ON=(vu.DSTATUS4&0x04)==0x04;
                        vu.INVERTERON=(vu.DSTATUS2&0x04)==0x04;
                        ConfChooser.handleFaultLock(vu,resp);
                        vu.VBATPLUS=this.decodeInt(resp,20,3);
                        vu.VBATMINUS=this.decodeInt(resp,23,3);
                        // The bus readings are halved with integer division, and the negative one
                        // is subtracted from 511: a decoded 600 gives VBUSPLUS 300, or VBUSMINUS
                        // 211.
                        vu.VBUSPLUS=this.decodeInt(resp,26,3)/2;
                        vu.VBUSMINUS=511-this.decodeInt(resp,29,3)/2;
                        // The layout from offset 34 depends on the model: TT2 reads two
                        // 3-character values at 34 and 37, others three 2-character values at 34,
                        // 36 and 38; both read 3-character fields at 59 and 62.
                        if (isTT2) { 
                                vu.VCBPLUS=this.decodeInt(resp,34,3);
                                vu.VCBMINUS=this.decodeInt(resp,37,3);
                                vu.ICBPLUS=this.decodeInt(resp,59,3);
                                vu.ICBMINUS=this.decodeInt(resp,62,3);
                           } else {
                                vu.OUTPUTLOADA=this.decodeInt(resp,34,2);
                                vu.OUTPUTLOADVAPERC=this.decodeInt(resp,36,2);
                                vu.OUTPUTLOADWPERC=this.decodeInt(resp,38,2);                
                                vu.INPUTVOLTAGE2=this.decodeInt(resp,59,3);
                                vu.INPUTVOLTAGE3=this.decodeInt(resp,62,3);
                           }        
                        return s;
                     }
                     // A debug reply of any other type falls through to the empty return.
                     break;
             case 'G': // get
                switch (resp[4]) {
                    case 'I': // INFO UPS
                        // Fixed-width text fields: 16 characters each for the test number and
                        // model and 12 for the software version, then one character per
                        // configuration item from 51 to 59.
                        s=s+"test number:"+risp.substring(7,23)+"\n";
                        s=s+"Ups model:"+risp.substring(23,39)+"\n";
                        s=s+"SW version:"+risp.substring(39,51)+"\n";
                        vu.TESTNUMBER=risp.substring(7,23);
                        vu.UPSMODEL=risp.substring(23,39);
                        vu.UPSSWVERSION=risp.substring(39,51);
                        // The version prefix switches memory decoding for addresses above 60;
                        // isLC1 is never reset, so a later identification of another model keeps
                        // it set.
                        if (vu.UPSSWVERSION.startsWith("SWM027")) isLC1=true;
                        vu.IOCONFIGURATION=risp.charAt(51);
                        vu.UPSTYPE=risp.charAt(52);
                        vu.BOOSTCONF=risp.charAt(53);
                        vu.BUCKCONF=risp.charAt(54);
                        // From here on, applyIntegrity and checkIntegrity use this character, so
                        // every packet after the identification follows the scheme the device
                        // reports.
                        vu.ERRORCONTRL=risp.charAt(55);
                        vu.POWERSS=risp.charAt(56);
                        vu.BATTERYBENCHES=risp.charAt(57);
                        // A '0' here leaves BATTERYNUMBER at zero, and the nominal reply then
                        // replaces it with the battery voltage divided by 12.
                        vu.BATTERYNUMBER=risp.charAt(58)-'0';
                        vu.PARALLEL=risp.charAt(59);
                     return s;
                 case 'M': // memory
                        // The address is read from the request, at bytes 8 to 10, where
                        // encodeAddress puts it after the word count at 7.
                        if (isLC1 && decodeInt(req,8,3) > 60) {
                            
                                 // Each 20-word block from address 64 holds four words for each
                                 // nominal voltage table. The block picks offset 0, 4 or 8 into
                                 // the arrays, and within a group of four the words fill indexes 3
                                 // down to 0. Address 88 gives n200 24 and remainder 4, so the 208
                                 // branch runs with offset 4 and i 3, and threshold208[7] is read
                                 // from offset 9.
                                 int n200=decodeInt(req,8,3)-64;
                                 // 200
                                 if (n200%20 < 4) {
                                    int offset=0;
                                    if (n200>19) offset=4;
                                    if (n200>39) offset=8;
                                    int i=Math.abs(n200%20-3);
                                    // The first two words of each group hold the threshold in the
                                    // value at 9 and the comeback level at 7; the last two words
                                    // have them the other way round.
                                    if (i>1) {
                                       vu.threshold200[offset+i]=readBiasedValue(resp,9);
                                       vu.comeback200[offset+i]=readBiasedValue(resp,7);
                                    } else {
                                       vu.threshold200[offset+i]=readBiasedValue(resp,7);
                                       vu.comeback200[offset+i]=readBiasedValue(resp,9);                                      
                                    } 
                                 // 208
                                 } else if (n200%20 < 8) {
                                    int offset=0;
                                    if (n200>19) offset=4;
                                    if (n200>39) offset=8;
                                    int i=Math.abs(n200%20-7);
                                    if (i>1) {
                                       vu.threshold208[offset+i]=readBiasedValue(resp,9);
                                       vu.comeback208[offset+i]=readBiasedValue(resp,7);
                                    } else {
                                       vu.threshold208[offset+i]=readBiasedValue(resp,7);
                                       vu.comeback208[offset+i]=readBiasedValue(resp,9);                                      
                                    } 
                                 // 220
                                 } else if (n200%20 < 12) {
                                    int offset=0;
                                    if (n200>19) offset=4;
                                    if (n200>39) offset=8;
                                    int i=Math.abs(n200%20-11);
                                    if (i>1) {
                                       vu.threshold220[offset+i]=readBiasedValue(resp,9);
                                       vu.comeback220[offset+i]=readBiasedValue(resp,7);
                                    } else {
                                       vu.threshold220[offset+i]=readBiasedValue(resp,7);
                                       vu.comeback220[offset+i]=readBiasedValue(resp,9);                                      
                                    } 
                                 // 230
                                 } else if (n200%20 < 16) {
                                    int offset=0;
                                    if (n200>19) offset=4; 
                                    if (n200>39) offset=8;                                    
                                    int i=Math.abs(n200%20-15);
                                    if (i>1) {
                                       vu.threshold230[offset+i]=readBiasedValue(resp,9);
                                       vu.comeback230[offset+i]=readBiasedValue(resp,7);
                                    } else {
                                       vu.threshold230[offset+i]=readBiasedValue(resp,7);
                                       vu.comeback230[offset+i]=readBiasedValue(resp,9);                                      
                                    } 
                                 // 240
                                 } else if (n200%20 < 24) {
                                    int offset=0;
                                    if (n200>19) offset=4;                                    
                                    if (n200>39) offset=8;                                    
                                    int i=Math.abs(n200%20-19);
                                    if (i>1) {
                                       vu.threshold240[offset+i]=readBiasedValue(resp,9);
                                       vu.comeback240[offset+i]=readBiasedValue(resp,7);
                                    } else {
                                       vu.threshold240[offset+i]=readBiasedValue(resp,7);
                                       vu.comeback240[offset+i]=readBiasedValue(resp,9);                                      
                                    }
                                 }
                                }  else 
                                // Without the TT2 history, words 128 to 255 hold the event log, so
                                // they go to the default case even where a TT2 register sits.
                                switch (ConfChooser.hasStoricoTT2(vu.UPSSWVERSION) || decodeInt(req,8,3) < 128 ? decodeInt(req,8,3) : -1) {
                                      // Any address without a case here reaches default and is
                                      // stored as an event log record, even below 128.
                                      case 0x06:
                                        // Two characters at 7 and two at 9 split the word at this
                                        // address into two separate settings.
                                        vu.CONFIG3=(byte)decodeInt(resp,7,2);
                                        vu.TEMPOBL=(byte)decodeInt(resp,9,2);
                                        break;
                                      case 0x07:
                                        vu.CONFIG4=(byte)decodeInt(resp,7,2);                                                            
                                        break;
                                      case 0x08: 
                                           { 
                                        // The first half of the word is CONFIG2 and the second
                                        // CONFIG1; bits 0x40, 0x80 and 0x10 of CONFIG1 give
                                        // CONFIGAUTOREST, CONFIGAUTOPWROF and CONFIGLOGIC.
                                        byte config2oc1=(byte)decodeInt(resp,7,2);
                                        byte config1oc1=(byte)decodeInt(resp,9,2);
                                        vu.CONFIGAUTOREST=(config1oc1&0x40)==0x40;
                                        vu.CONFIG1=config1oc1;
                                        vu.CONFIG2=config2oc1;
                                        vu.CONFIGAUTOPWROF=(config1oc1&0x80)==0x80;
                                        vu.CONFIGLOGIC=(config1oc1&0x10)==0x10;
                                             } 
                                        break;
                                      case 0x09:
                                        vu.MEMDIN=(byte)decodeInt(resp,7,2);  
                                        // The output frequency setting (50, 60, 170 = Auto); the RS
                                        // reply's measured frequency is not stored over it.
                                        vu.OUTPUTFREQUENCY=decodeInt(resp,9,2);
                                        break;
                                      case 0x0A:
                                        // 0x0A and 0x0B fill the same fields as 0x2A and 0x2B, so
                                        // whichever is read last is kept.
                                        vu.SOGLIAMINBYPASS=decodeInt(resp,7,4);
                                        break;
                                      case 0x0B:
                                        vu.SOGLIAMAXBYPASS=decodeInt(resp,7,4);
                                        break;
                                      case 0x0D:
                                        vu.RINCONF=(byte)decodeInt(resp,7,2);
                                        vu.RINCONF2=(byte)decodeInt(resp,9,2);
                                        break;
                                      case 0x0E:
                                        vu.RINCONF3=(byte)decodeInt(resp,9,2);
                                        break;
                                      case 0x0F:
                                        vu.ROUTCONF=(byte)decodeInt(resp,7,2);
                                        vu.ROUTCONF2=(byte)decodeInt(resp,9,2);
                                        break;
                                      case 0x10:
                                        vu.ROUTCONF3=(byte)decodeInt(resp,7,2);
                                        vu.ROUTCONF4=(byte)decodeInt(resp,9,2);
                                        break;
                                      case 0x1C: 
                                           {
                                             // The data from 7 to 14 is cut into four 2-character
                                             // parts, in the order CONFIG2, CONFIG1, CONFIG4,
                                             // CONFIG3, filling the same fields the single reads
                                             // at 0x06 to 0x08 fill.
                                             byte config2=(byte)decodeInt(resp,7,2);
                                             byte config1=(byte)decodeInt(resp,9,2);
                                             byte config4=(byte)decodeInt(resp,11,2);
                                             byte config3=(byte)decodeInt(resp,13,2);
                                             vu.CONFIG1=config1;
                                             vu.CONFIG2=config2;
                                             vu.CONFIG3=config3;
                                             vu.CONFIG4=config4;
                                             // CONFIGSENSINT is bits 7 and 6 of config2, so 0 to
                                             // 3; CONFIGBUZZERRID holds only when bit 1 is set and
                                             // bit 2 is clear; CONFIGPWRSHR is the low four bits
                                             // of config1.
                                             vu.CONFIGSENSINT=(config2&0xC0)>>6;
                                             vu.CONFIGBUZZERRID=(config2&0x06)==0x02;
                                             vu.CONFIGBATTESTAU=(config2&0x01)==0x01;
                                             vu.CONFIGPWRSHR=config1&0x0F;
                                             vu.CONFIGAUTOREST=(config1&0x40)==0x40;
                                             vu.CONFIGAUTOPWROF=(config1&0x80)==0x80;                        
                                             // Done after vu.CONFIG4 has taken the raw byte. Bits
                                             // 2 to 5 pick the bypass mode, and only codes 0, 1,
                                             // 2, 6 and 8 are mapped, to 0 through 4; any other
                                             // code leaves CONFIGBYPASS as it was. 0x18 gives code
                                             // 6 and mode 3.
                                             config4=(byte)((config4&0x3C)>>2);
                                             switch (config4) {
                                                case 0x00: vu.CONFIGBYPASS=0; break;
                                                case 0x01: vu.CONFIGBYPASS=1; break;
                                                case 0x02: vu.CONFIGBYPASS=2; break;
                                                case 0x06: vu.CONFIGBYPASS=3; break;
                                                case 0x08: vu.CONFIGBYPASS=4; break;
                                             }
                                           }
                                             return s;
                                      case 0x1E: 
                                           {
                                           // One word holds two settings: a decoded 0x1234 gives
                                           // TEMPOBL 0x34 and MEMDIN 0x12; 0x23 and 0x30 split
                                           // their words the same way.
                                           vu.TEMPOBL=decodeInt(resp,7,4)&0xFF;
                                           vu.MEMDIN=(byte)(decodeInt(resp,7,4)>>8);
                                           } return s; 
                                      case 0x23:
                                            vu.OFFSETBILFINE=decodeInt(resp,7,4)&0xFF;
                                            vu.COEFFLUMINOSITA=(byte)(decodeInt(resp,7,4)>>8);
                                          return s;
                                      case 0x27:
                                            // Stored in hundredths: a decoded 1350 gives 13.5.
                                            vu.VBATAUTOON=(decodeInt(resp,7,4)/100.f);
                                          return s;
                                      case 0x29:    
                                            vu.TEMPOAUTONRID=decodeInt(resp,7,4);
                                          return s;
                                      case 0x2A:    
                                            vu.SOGLIAMINBYPASS=decodeInt(resp,7,4);
                                          return s;
                                      case 0x2B:
                                            vu.SOGLIAMAXBYPASS=decodeInt(resp,7,4);
                                          return s;
                                      case 0x2C:    
                                            vu.RITSTDBYOFF=decodeInt(resp,7,4);
                                          return s;
                                      case 0x2D:    
                                            vu.SOGLIAMINECO=decodeInt(resp,7,4);
                                          return s;    
                                     case 0x2E:
                                            vu.SOGLIAMAXECO=decodeInt(resp,7,4);
                                          return s;
                                     case 0x2F: 
                                            // Here the second half, at 9, is the frequency
                                            // tolerance, and the first half, at 7, is the PLL
                                            // speed.
                                            vu.TOLLFREQAGGANCIO=decodeInt(resp,9,2);
                                            vu.PLLSPEED=decodeInt(resp,7,2);
                                          return s;
                                     case 0x30:    
                                            vu.ATTRIACCRITORNORETE=decodeInt(resp,7,4)&0xFF;
                                            vu.SOGLIACARICO=(byte)(decodeInt(resp,7,4)>>8);
                                          return s;                               
                                      case 0x31:    
                                            vu.INTERVTESTBATTERIA=decodeInt(resp,7,4);
                                          return s;
                                      case 0x32:    
                                            // Packs RINCONF and ROUTCONF into one word, the same
                                            // fields that 0x0D and 0x0F fill.
                                            vu.RINCONF=(byte)decodeInt(resp,7,2);
                                            vu.ROUTCONF=(byte)decodeInt(resp,9,2);
                                          return s;    
                                      case 0x33:    
                                            vu.POWERSHAREDELAY=decodeInt(resp,7,4);
                                          return s; 
                                      case 0x34:    
                                            vu.CONFIG5=(byte)decodeInt(resp,7,2);
                                            vu.WALKIN=decodeInt(resp,9,2);
                                          return s;     
                                      case 0x35:    
                                            vu.FUT=(byte)decodeInt(resp,7,2);
                                            vu.CONFIG6=(byte)decodeInt(resp,9,2);
                                          return s;          
                                      case 0x36:    
                                            vu.BATCHARGER=decodeInt(resp,7,4);
                                          return s;                        
                                      case 0x37:    
                                            vu.BATCHARGER2=decodeInt(resp,7,4);
                                          return s;                        
                                      case 0x38:    
                                            vu.NOMINALBATTCAP2=decodeInt(resp,7,4);
                                          return s;                           
                                      case 0x3B:    
                                            // Both indexes are kept to 12 bits, so a decoded
                                            // 0x1FFF becomes 0xFFF.
                                            recfirst=decodeInt(resp,7,4)&0xFFF;
                                            reclast=decodeInt(resp,11,4)&0xFFF;
                                          return s;                                 
                                      case 0x40:
                                            vu.HYSTNUMBAT=decodeInt(resp,7,4);
                                            vu.HYSTNUMBYP=decodeInt(resp,11,4);                                       
                                          return s;
                                      case 0x42:
                                            vu.HYSTNUMSHC=decodeInt(resp,7,4);
                                            vu.HYSTNUMOVRL=decodeInt(resp,11,4); 
                                          return s;
                                      case 0x44:
                                            vu.HYSTNUMOTH=decodeInt(resp,7,4);
                                            vu.HYSTNUMOVRT=decodeInt(resp,11,4);
                                          return s;                                   
                                      case 0x48:
                                          vu.HYSTORFUNZ=decodeAddress(resp,7);
                                          return s;
                                      case 0x4A:
                                          vu.HYSTORBAT=decodeAddress(resp,7);                              
                                          return s;
                                      case 0x4C: 
                                          vu.HYSTOROL=decodeAddress(resp,7);
                                          return s;                     

                                      case 0x50:
                                          // Each text is gathered over a group of addresses, and
                                          // the value passed to decodeString differs for the last
                                          // one. Reading a later address first appends to whatever
                                          // telephone held; a null start joins in as the text
                                          // null.
                                          telephone=decodeString(resp,2);
                                          return s;              
                                      case 0x52:
                                           telephone=telephone+decodeString(resp,2);                         
                                          return s;               
                                      case 0x54:
                                           telephone=telephone+decodeString(resp,2);
                                          return s;
                                      case 0x56:
                                           telephone=telephone+decodeString(resp,2);                    
                                          return s;
                                      case 0x58:
                                           telephone=telephone+decodeString(resp,1); 
                                           // The group 0x50, 0x52, 0x54, 0x56, 0x58 ends here in
                                           // TELEFON1.
                                           vu.TELEFON1=telephone;
                                          return s;
                                      case 0x59:
                                           // 0x59 to 0x61, in steps of two, builds TELEFON2.
                                           telephone=decodeString(resp,2);                     
                                          return s;               
                                      case 0x5B:
                                           telephone=telephone+decodeString(resp,2);                         
                                          return s;               
                                      case 0x5D:
                                           telephone=telephone+decodeString(resp,2);                         
                                          return s;         
                                      case 0x5F:   
                                           telephone=telephone+decodeString(resp,2);                         
                                          return s;       
                                      case 0x61:
                                           telephone=telephone+decodeString(resp,1);
                                           vu.TELEFON2=telephone;
                                          return s;                                                            
                                      case 0x62:
                                           // 0x62 to 0x6A, in steps of two, builds TELEFON3.
                                           telephone=decodeString(resp,2);                     
                                          return s;     
                                      case 0x64:
                                           telephone=telephone+decodeString(resp,2);                         
                                          return s;               
                                      case 0x66:
                                           telephone=telephone+decodeString(resp,2);                         
                                          return s;               
                                      case 0x68:
                                           telephone=telephone+decodeString(resp,2);                         
                                          return s;         
                                      case 0x6A:
                                           telephone=telephone+decodeString(resp,1); 
                                           vu.TELEFON3=telephone;
                                          return s;  
                                      case 0x6B:
                                           // 0x6B to 0x71 builds TELINITMODEM, one part fewer than
                                           // the telephone numbers.
                                           telephone=decodeString(resp,2);                     
                                          return s;               
                                      case 0x6D:
                                           telephone=telephone+decodeString(resp,2);                         
                                          return s;               
                                      case 0x6F:
                                           telephone=telephone+decodeString(resp,2);                         
                                          return s;         
                                      case 0x71:
                                           telephone=telephone+decodeString(resp,1); 
                                           vu.TELINITMODEM=telephone;
                                          return s;    
                                      case 0x72:
                                           // 0x72 and 0x74 build TELCALLMODEM from two parts.
                                           telephone=decodeString(resp,2);                     
                                          return s;   
                                      case 0x74:
                                           telephone=telephone+decodeString(resp,1); 
                                           vu.TELCALLMODEM=telephone;
                                          return s;   
                                      case 0x75:
                                            vu.TELNUMTENTRICH=decodeInt(resp,7,2);
                                            vu.TELTEMPATTRICH=decodeInt(resp,9,2);
                                          return s;       
                                      case 0x76:
                                            // Four 2-character parts at 7, 9, 11 and 13 fill the
                                            // three per-number event settings and TELEVENTLOGIC.
                                            vu.TELEVENTTEL1=decodeInt(resp,7,2);
                                            vu.TELEVENTTEL2=decodeInt(resp,9,2);
                                            vu.TELEVENTTEL3=decodeInt(resp,11,2);
                                            vu.TELEVENTLOGIC=decodeInt(resp,13,2);
                                          return s;          
                                      case 0x78:
                                            vu.TELOLDMODEM2=(byte)decodeInt(resp,7,2);
                                            vu.TELOLDMODEM=(byte)decodeInt(resp,9,2);
                                          return s;         
                                      case 0x79:
                                            vu.TELPIN=decodeInt(resp,7,4);
                                          return s;  
                                      case 0xA0:
                                            // True only when the word equals this exact value; any
                                            // other word, zero included, leaves it false.
                                            vu.ENABLECUSBAT=(decodeInt(resp,7,4)==0xB6E5);                                                 
                                          return s;         
                                      case 0xA1:
                                            vu.RECHARGEVOLTAGE=decodeInt(resp,7,4);
                                          return s;  
                                      case 0xA2:
                                            vu.FLOATVOLTAGE=decodeInt(resp,7,4);
                                          return s; 
                                      case 0xA3:
                                            vu.ENDCHARGEVOLTAGE=decodeInt(resp,7,4);
                                          return s; 
                                      case 0xA4:
                                            vu.BATTLOWVOLTAGE=decodeInt(resp,7,4);
                                          return s;                                                              
                                      case 0xA5:
                                            vu.RECHARGECURR=decodeInt(resp,7,4);
                                          return s;

                                      case 0xA7:
                                            vu.RIN3CONF=decodeInt(resp,7,4);
                                          return s;
                                      
                                 // Each record adds a fixed number of entries, two to EVENTS or
                                 // eight to EVENTSTT2, so the lists hold records as consecutive
                                 // groups of that size.
                                 default: 
                                     // any other address is an event log record
                                     if (!ConfChooser.hasStoricoTT2(vu.UPSSWVERSION)) {
                                        // Plain records store the code read at 11 first, then the
                                        // value decodeAddress reads at 7.
                                        vu.EVENTS.addElement(this.decodeInt(resp,11,2));
                                        vu.EVENTS.addElement(this.decodeAddress(resp,7));
                                     } else {
                                         vu.EVENTSTT2.addElement(this.decodeInt(resp,7,2));
                                         vu.EVENTSTT2.addElement(this.decodeInt(resp,9,2));
                                         // Each date and time part is two digit characters
                                         // combined from their low four bits, so characters with
                                         // low bits 2 and 5 give 25.
                                         vu.EVENTSTT2.addElement(((resp[11]&0x0F)*10)+(resp[12]&0x0F)); // day
                                         vu.EVENTSTT2.addElement(((resp[13]&0x0F)*10)+(resp[14]&0x0F)); // month
                                         vu.EVENTSTT2.addElement(((resp[15]&0x0F)*10)+(resp[16]&0x0F)); // year 
                                         vu.EVENTSTT2.addElement((resp[17]&0x0F)*10+(resp[18]&0x0F)); // hour  
                                         vu.EVENTSTT2.addElement((resp[19]&0x0F)*10+(resp[20]&0x0F)); // minute  
                                         vu.EVENTSTT2.addElement((resp[21]&0x0F)*10+(resp[22]&0x0F)); // sec
                                     }
                                     return s;
                           }               
                        break;
                 case 'N': // nominal values
                     
                        // Power values take five characters each; battery and output values take
                        // three.
                        vu.NOMINALPOWERVA=decodeInt(resp,7,5);
                        vu.NOMINALPOWERW=decodeInt(resp,12,5);
                        vu.NOMINALBATTVOLT=decodeInt(resp,17,3);
                        // Only when the identification reply left it at zero: a nominal battery
                        // voltage of 240 gives 20, and 250 also gives 20 because the remainder is
                        // dropped.
                        if (vu.BATTERYNUMBER==0) {
                            vu.BATTERYNUMBER=vu.NOMINALBATTVOLT/12;
                        }
                        vu.NOMINALBATTCAP=decodeInt(resp,20,3);
                        vu.NOMINALOUTVOLT=decodeInt(resp,23,3);
                        vu.NOMINALOUTFREQ=decodeInt(resp,26,3);
                     return s;
                 case 'T': // time
                        // The twelve characters from 7 are day, month, year, hour, minute and
                        // second, and they also become the returned text.
                        s=risp.substring(7,19);
                        GregorianCalendar calendar = new GregorianCalendar();
                        SimpleDateFormat df = new SimpleDateFormat("ddMMyyHHmmss");
                        try {
                            // SimpleDateFormat parses leniently by default, so an out-of-range
                            // field rolls over, with day 32 becoming the first of the next month,
                            // instead of failing.
                            calendar.setTime(df.parse(s));
                        } catch (ParseException ex) {
                            Logger.getLogger(GPSER.class.getName()).log(Level.SEVERE, null, ex);
                            calendar = null;
                        }
                        // After a parse failure no device time is stored, as for a refused read.
                        vu.deviceTime = calendar;
                    return s;
                 default :
                     
                 break;
                 
                }
                // Ends the G branch; threshold-table replies and unmatched types return the empty
                // string from the end.
                break;
 case 'R':
    switch (resp[4]) {
         case 'S':  // request status
              // Bytes 7 to 11 each carry flags in their low four bits; the battery, battery-low,
              // bypass and overload flags also notify commStatus on every reply, whether set or
              // clear.
              byte tmp=resp[7];
              vu.OUTPUTPOWERED=(tmp&0x08)==0x08;
              vu.UPSLOCK=(tmp&0x04)==0x04;
              vu.BATTERYWORK=(tmp&0x02)==0x02;
              if ((tmp&0x02)==0x02) commStatus.onBattery();
              else commStatus.onLine();
              vu.BATTERYLOW=(tmp&0x01)==0x01;
              if ((tmp&0x01)==0x01) commStatus.batteryDepleted();
              else commStatus.batteryNormal();
              tmp=resp[8];
              vu.ONBYPASS=(tmp&0x08)==0x08;
              if ((tmp&0x08)==0x08) commStatus.bypass();
              else commStatus.inverter();
              // OLLI is a two-letter text: LI when bit 0x04 is set and OL otherwise.
              vu.OLLI=((tmp&0x04)==0x04) ? "LI" : "OL";
              vu.BOOSTACT=(tmp&0x02)==0x02;
              vu.BUCKACT=(tmp&0x01)==0x01;
              tmp=resp[9];
              vu.BYPASSBAD=(tmp&0x08)==0x08;
              vu.BATTERYCHARGING=(tmp&0x04)==0x04;
              vu.BATTERYCHARGED=(tmp&0x02)==0x02;
              vu.REPLACEBATTERY=(tmp&0x01)==0x01;
              tmp=resp[10];
              vu.SHUTDOWNACTIVE=(tmp&0x08)==0x08;
              vu.SHUTDOWNIMMIN=(tmp&0x04)==0x04; 
              vu.TESTINPROGRESS=(tmp&0x02)==0x02; 
              vu.BEEPERON=(tmp&0x01)==0x01; 
              tmp=resp[11];
              vu.UPSFAILURE=(tmp&0x08)==0x08; 
              vu.ALARMOVERLOAD=(tmp&0x04)==0x04; 
              if ((tmp&0x04)==0x04) commStatus.upsOverload();
              else commStatus.upsNorload();
              vu.ALARMTEMPERATUR=(tmp&0x02)==0x02; 
              // Widths vary by field, from two characters for load, charge and temperature to four
              // for battery voltage.
              vu.INPUTFREQUENCY=decodeInt(resp,12,3);
              vu.INPUTVOLTAGE=decodeInt(resp,15,3);
              vu.OUTPUTVOLTAGE=decodeInt(resp,21,3);
              vu.OUTPUTLOAD=decodeInt(resp,24,2);
              vu.BYPASSFREQUENCY=decodeInt(resp,26,3);
              vu.BYPASSVOLTAGE=decodeInt(resp,29,3);
              vu.BATTERYVOLTAGE=decodeInt(resp,32,4);
              vu.BATTERYESTCHARG=decodeInt(resp,36,2);
              vu.BATTERYESTTIME=decodeInt(resp,38,3);
              vu.SYSTEMTEMP=decodeInt(resp,41,2);
              // Extra phase values are read unless IOCONFIGURATION, set by the identification
              // reply, is '1'; only '4' adds the second and third output values, which are also
              // listed in the returned text.
              if (vu.IOCONFIGURATION != '1') {
                  vu.INPUTVOLTAGE2=decodeInt(resp,43,3);
                  vu.INPUTVOLTAGE3=decodeInt(resp,46,3);
                  if (vu.IOCONFIGURATION=='4') {
                      s=s+"Output voltage 2: "+decodeInt(resp,49,3)+"\n";
                      vu.OUTPUTVOLTAGE2=decodeInt(resp,49,3);
                      s=s+"Output load 2: "+decodeInt(resp,52,2)+"\n";
                      vu.OUTPUTLOAD2=decodeInt(resp,52,2);
                      s=s+"Bypass voltage 2: "+decodeInt(resp,54,3)+"\n";
                      vu.BYPASSVOLTAGE2=decodeInt(resp,54,3);
                      s=s+"Output voltage 3: "+decodeInt(resp,57,3)+"\n";
                      vu.OUTPUTVOLTAGE3=decodeInt(resp,57,3);
                      s=s+"Output load 3: "+decodeInt(resp,60,2)+"\n";
                      vu.OUTPUTLOAD3=decodeInt(resp,60,2);
                      s=s+"Bypass voltage 3: "+decodeInt(resp,62,3)+"\n";
                      vu.BYPASSVOLTAGE3=decodeInt(resp,62,3);
                  } 
              }    
            return s;
         case 'E':
             // From offset 23, the IOUT fields take four characters each and the OUTW and OUTVA
             // fields five.
             vu.IOUT1=decodeInt(resp,23,4);
             vu.IOUT2=decodeInt(resp,27,4);
             vu.IOUT3=decodeInt(resp,31,4);
             vu.OUTW1=decodeInt(resp,35,5);
             vu.OUTW2=decodeInt(resp,40,5);
             vu.OUTW3=decodeInt(resp,45,5);
             vu.OUTVA1=decodeInt(resp,50,5);
             vu.OUTVA2=decodeInt(resp,55,5);
             vu.OUTVA3=decodeInt(resp,60,5);
          return s;
         case 'K':
             // From offset 41: three 4-character IOUTPK values, then 2-character TEMP values.
             vu.IOUTPK1=decodeInt(resp,41,4);
             vu.IOUTPK2=decodeInt(resp,45,4);
             vu.IOUTPK3=decodeInt(resp,49,4);
             vu.TEMP1=decodeInt(resp,53,2);
             vu.TEMP2=decodeInt(resp,55,2);
             vu.TEMP3=decodeInt(resp,57,2);
             vu.TEMP4=decodeInt(resp,59,2);
             vu.TEMP6=decodeInt(resp,63,2);
          return s;
    }
                 
 // An R reply of any other type breaks out to the empty return.
 break;
   case 'S':
                 
                 // An S reply is accepted without decoding.
                 return s;
   default:
                 return s;
                 }    
         
         return s;
    }
     /**
     *
     * @return the identification request packet
     */
    public byte[] getIdentification() {
        // Bytes 3 and 4 hold the command letters that parseResponse later reads back from req;
        // requests without data share this 12-byte form, with length byte 48.
        byte[] packet={2,32,33,71,73,48,48,0,0,0,0,3};
        // Setting '?' lets the reply pass checkIntegrity whatever scheme the device uses; the
        // reply then stores the real scheme.
        vu.ERRORCONTRL='?';
        applyIntegrity(packet);
        return packet;
    }
    /**
     *
     * @return the nominal values request packet
     */
    public byte[] getNominal() {
        // Its reply derives BATTERYNUMBER only if the identification reply left it at zero.
        byte[] packet={2,32,33,71,78,48,48,0,0,0,0,3};
        applyIntegrity(packet);
        return packet;
    }
    /**
     *
     * @return the time request packet
     */
    public byte[] getTime() {
        // The reply's time ends up in vu.deviceTime, or null if the read is refused or cannot be
        // parsed.
        byte[] packet={2,32,33,71,84,48,48,0,0,0,0,3};
        applyIntegrity(packet);
        return packet;
    }
    /**
     *
     * @param pack_start memory address
     * @param pack_len number of words
     * @return the memory read request packet
     */
    public byte[] getMemory(int pack_start,int pack_len) {        
        // The data is the 4-byte count and address from encodeAddress, so the packet is 16 bytes
        // with length byte 52; reading 2 words at 0x3B sends the data bytes 50, 48, 51, 59.
        byte[]  enc=this.encodeAddress(pack_start,pack_len);
        byte[] packet=new byte[enc.length+12];
        System.arraycopy(enc,0,packet,7,enc.length);
        packet[0]=2;
        packet[1]=32;
        packet[2]=33;
        packet[3]=71;
        packet[4]=77;
        packet[5]=48;
        packet[6]=(byte)(48+enc.length); // LEN
        packet[packet.length-1]=3;
        // Integrity is applied last and given the finished packet, so any change to its bytes must
        // come before this call.
        applyIntegrity(packet);
        return packet;  
    }
    /**
     * @param pack_start memory address
     * @param data word to write
     * @return the memory write packet
     */
    public byte[] writeNum(int pack_start,int data) {
       // Splits data into four nibbles, highest first, each sent as 48 plus its value: 0x1234
       // becomes 49, 50, 51, 52, and 0x00AF becomes 48, 48, 58, 63.
       byte[] memdata = new byte[4];
       memdata[0]=(byte)(48+data/0x1000);
       memdata[1]=(byte)(48+(data&0x0F00)/0x0100);
       memdata[2]=(byte)(48+(data&0x00f0)/0x0010);
       memdata[3]=(byte)(48+(data&0x000f));
       return buildWriteCommand(pack_start,1,memdata);
    }


    /**
     *
     * @param pack_start memory address
     * @param data text to write, two characters per word
     * @return the memory write packets
     */
    public byte[][] writeString(int pack_start,String data) {     
            // Each word takes two bytes, so the word count is half the byte count: 6 bytes write 3
            // words.
            byte[][] b = null;
            byte[] memdata=data.getBytes();
            // A string longer than 10 bytes is split: the first 10 characters go to pack_start and
            // the rest to pack_start + 5, so 16 characters give 5 words, then 3.
            if (memdata.length>10) {
                // split into a first command of 5 words and a second with the rest
                b=new byte[2][];
                b[0]=buildWriteCommand(pack_start,5,data.substring(0,10).getBytes());
                // The second command starts five words further on and holds the rest; a 30-byte
                // text gives 5 words, then 10.
                b[1]=buildWriteCommand(pack_start+5,(memdata.length/2)-5,data.substring(10).getBytes());
            } else {
               b=new byte[1][];
               b[0]=buildWriteCommand(pack_start,memdata.length/2,memdata);
            }
        return b;
    }
    
   /**
     * 
     * @param hhmmss UPS time string, 12 characters
     * @return the set time packet
     */
    public byte[] setTime(String hhmmss) { 
        // Twelve data bytes go to 7 through 18, with length byte 60; the string must give at least
        // 12 bytes or arraycopy throws, and bytes past 12 are ignored.
        byte[] packet={2,32,33,83,84,48,60,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,3};
        System.arraycopy(hhmmss.getBytes(),0,packet,7,12);
        applyIntegrity(packet);
        return packet;
    }
 
    
    /**
     * 
     * @param pack_start memory address
     * @param pack_len number of words
     * @param memdata memory content
     * @return the memory write packet
     */
    private byte[] buildWriteCommand(int pack_start,int pack_len,byte[] memdata) {
       
        // The data is the count and address, then the raw memory bytes, so the length byte is 48
        // plus 4 plus their number: one word of four bytes gives 56 and a 20-byte packet.
        byte[]  enc=this.encodeAddress(pack_start,pack_len);
        //-- memory content (pack_len word)
        byte[] packet=new byte[enc.length+memdata.length+12];
        System.arraycopy(enc,0,packet,7,enc.length);
        System.arraycopy(memdata,0,packet,7+enc.length,memdata.length);

        //-- send request
        packet[0]=2;
        packet[1]=32;
        packet[2]=33;
        // Byte 3 differs from getMemory's, while byte 4 is the same.
        packet[3]=83;
        packet[4]=77;
        packet[5]=48;
        packet[6]=(byte)(48+enc.length+memdata.length);
        packet[packet.length-1]=3;
        applyIntegrity(packet);
        return packet;
    }
 

    /**
     * 
     * @param i test parameter
     * @return the battery test packet
     */
    public byte[] testBattery(int i) {
        // i goes into bytes 7 to 9 as 48 plus a part of its value, with the low four bits last; i
        // of 5 gives 48, 48, 53.
        byte[] packet={2,32,33,84,66,48,51,0,0,0,0,0,0,0,3};
        packet[7]=(byte)(48+(i/0x100));
        packet[8]=(byte)(48+(i/0x10));
        packet[9]=(byte)(48+(i&0x0F));
        applyIntegrity(packet);
        return packet;
    }
/**
     * 
     * @return the panel test packet
     */
    public byte[] testPanel() {
        // A fixed request with no data; it differs from testGeneral only in byte 4.
        byte[] packet={2,32,33,84,80,48,48,0,0,0,0,3};
        applyIntegrity(packet);
        return packet;
    } 
/**
     * 
     * @return the general test packet
     */
    public byte[] testGeneral() {
        byte[] packet={2,32,33,84,71,48,48,0,0,0,0,3};
        applyIntegrity(packet);
        return packet;
     }
/**
     * 
     * @param sec shutdown delay
     * @return the shutdown packet
     */
    public byte[] commandShutdown(int sec) {
        // sec goes into bytes 7 to 10 as four nibbles, highest first: 300, which is 0x12C, gives
        // 48, 49, 50, 60.
        byte[] packet={2,32,33,67,83,48,52,0,0,0,0,0,0,0,0,3};
        packet[7]=(byte)(48+(sec/0x1000));
        packet[8]=(byte)(48+((sec&0x0F00)/0x100));
        packet[9]=(byte)(48+((sec&0x00F0)/0x10));
        packet[10]=(byte)(48+(sec&0xF));
        applyIntegrity(packet);
        return packet;
    }    
   /**
     * 
     * @param delshtdwn shutdown delay
     * @param delrestore restore delay
     * @return the shutdown and restore packet
     */
    public byte[] commandRestore(int delshtdwn,int delrestore) {
        // Eight data bytes: the shutdown delay's four nibbles at 7 to 10, then the restore delay's
        // at 11 to 14, each as 48 plus the nibble, so the length byte is 56.
        byte[] packet={2,32,33,67,82,48,56,0,0,0,0,0,0,0,0,0,0,0,0,3};
        packet[7]=(byte)(48+(delshtdwn/0x1000));
        packet[8]=(byte)(48+((delshtdwn&0x0F00)/0x0100));
        packet[9]=(byte)(48+((delshtdwn&0x00F0)/0x0010));
        packet[10]=(byte)(48+(delshtdwn&0x000F));
        packet[11]=(byte)(48+(delrestore/0x1000));
        packet[12]=(byte)(48+((delrestore&0x0F00)/0x0100));
        packet[13]=(byte)(48+((delrestore&0x00F0)/0x0010));
        packet[14]=(byte)(48+(delrestore&0x000F));
        applyIntegrity(packet);
        return packet;
    }
    /**
     * @return the status request packet
     */
    public byte[] requestStatus() {
        // Its reply updates the status fields and notifies commStatus of battery, bypass and
        // overload state.
        byte[] packet={2,32,33,82,83,48,48,0,0,0,0,3};
        applyIntegrity(packet);
        return packet;
    }
 /**
     * 
     * @return the extended status request packet
     */
    public byte[] requestExtended() {
        // A fixed request that differs from requestStatus and requestKode only in byte 4.
        byte[] packet={2,32,33,82,69,48,48,0,0,0,0,3};
        applyIntegrity(packet);
        return packet;
    }

    /**
     * 
     * @return the kode request packet
     */
    public byte[] requestKode() {
        byte[] packet={2,32,33,82,75,48,48,0,0,0,0,3};
        applyIntegrity(packet);
        return packet;
    }
    /**
     * 
     * @return the debug status request packet
     */
    public byte[] debugStatus() {
        byte[] packet={2,32,33,68,83,48,48,0,0,0,0,3};
        applyIntegrity(packet);
        return packet;
    }
    
    // word count nibble followed by the address as three nibbles
    private byte[] encodeAddress(int pack_start, int pack_len) {
        // Four bytes, each 48 plus a nibble. The count keeps only its low four bits, so 17 words
        // is sent as 1, and the address gives three nibbles for addresses up to 0xFFF.
        byte[] enc = new byte[4];
        enc[0] =(byte)(48+(pack_len&0x0F));
        enc[1] =(byte)(48+pack_start/0x100);
        enc[2] =(byte)(48+((pack_start/0x10)&0x0F));
        enc[3] =(byte)(48+(pack_start&0x0F));
        return enc;
    }
    
        /**
         * Adds 128 to a two-character value, so a decoded 20 gives 148; it is used for both values
         * of every threshold-table word.
         */
        private int readBiasedValue(byte[] resp, int i) {
        return decodeInt(resp,i,2)+128;
    }
}
