package com.galberio.data;

import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Plain holder of UPS values with public mutable fields and no synchronization. Char and String
 * fields start as '?' or "???", numeric ones as zero or false, so a numeric zero can't be told
 * apart from a value not yet set.
 */
public class VirtualVUps {

    public boolean ALARMOVERLOAD = false;//82|1.0
    public boolean ALARMTEMPERATUR = false;//82|2.0
    public int AUTOCONSUMPTION = 0;//142
    public char BATTERYBENCHES = '?';//283|Battery Status (-,+,?)
    public boolean BATTERYCHARGED = false;//83|0.7
    public boolean BATTERYCHARGING = false;//82|3.0
    public int BATTERYCURRENT = 0;//285
    public int BATTERYESTCHARG = 0;//287|Battery Est. Charging Time
    public int BATTERYESTTIME = 0;//286|Battery Est. Time
    public boolean BATTERYLOW = false;//82|4.0
    public int BATTERYNUMBER = 0;//284|Number of Batteries
    public int BATTERYTEMPER = 0;//281|Battery Temperature
    public float BATTERYVOLTAGE = 0F;//280|Battery Voltage
    public boolean BATTERYWORK = false;//82|0.0
    public boolean BEEPERON = false;//83|3.7
    public boolean BOOSTACT = false;//83|0.6
    public char BOOSTCONF = '?';//238
    public boolean BUCKACT = false;//83|0.7
    public char BUCKCONF = '?';//237|TRIFASE only
    public boolean BYPASSBAD = false;//256
    public float BYPASSFREQUENCY = 0F;//260|BypassFrequency
    public int BYPASSVOLTAGE = 0;//258
    public int BYPASSVOLTAGE2 = 0;//254
    public int BYPASSVOLTAGE3 = 0;//255
    public char ERRORCONTRL = '?';//222|Numeric Error Code
    public int INPUTCURRENT = 0;//248|Input Current
    public float INPUTFREQUENCY = 0F;//264|Input Frequency
    public int INPUTVOLTAGE = 0;//259|Input Voltage
    public int INPUTVOLTAGE2 = 0;//244|Input Voltage2
    public int INPUTVOLTAGE3 = 0;//245|Input Voltage3
    public char IOCONFIGURATION = '?';//234
    public int INVERTERTEMP = 0;//299
    public String NAME = "Name: ";//6
    public int NOMINALBATTCAP = 0;//310|Battery AH Capacity
    public int NOMINALBATTCAP2 = 0;//311|TRIFASE only
    public int BATCHARGER = 0;//304|Battery Charger Current
    public int BATCHARGER2 = 0;//305|TRIFASE only
    /**
     * Example: a value of 25 means 2.5 seconds.
     */
    public int WALKIN = 0;//307|Walk-In Time in 1/10 Second
    public int PLLSPEED = 0;//336|MLT/MA only
    public int NOMINALBATTVOLT = 0;//300|Battery Nominal Voltage
    public int NOMINALOUTFREQ = 0;//256|Output Frequency
    public int NOMINALOUTVOLT = 0;//256|Output Voltage
    public int NOMINALPOWERVA = 0;//28
    public int NOMINALPOWERW = 0;//26
    public String OLLI = "???";//32
    public boolean ONBYPASS = false;//83|0.0
    public int OUTPUTCURRENT = 0;//249|Output Current
    public float OUTPUTFREQUENCY = 0F;//265|Output Frequency
    public int OUTPUTLOAD = 0;//81|OutputLoad
    public int OUTPUTLOAD2 = 0;//246|OutputLoad
    public int OUTPUTLOAD3 = 0;//247|OutputLoad
    public int OUTPUTPOWERW = 0;//307|OUTPUTPOWERW
    public boolean OUTPUTPOWERED = false;//83|0.0
    public int OUTPUTVOLTAGE = 0;//262|Output Voltage
    public int OUTPUTVOLTAGE2 = 0;//250|Output Voltage2
    public int OUTPUTVOLTAGE3 = 0;//251|Output Voltage3
    public char POWERSS = '?';//240|Power Supply Identification
    public String PRTK = "";//3|Protocol Key
    public int RECTIFIERTEMP = 0;//298|Rectifier Temperature
    public boolean REPLACEBATTERY = false;//83|1.0
    public boolean SHUTDOWNACTIVE = false;//82|6.0
    public int SHUTDOWNDELAY = 0;//177|Shutdown Delay Time
    public boolean SHUTDOWNENABLED = false;//82|5.0
    public boolean SHUTDOWNIMMIN = false;//83|4.7
    public int SYSTEMTEMP = 0;//278|System Temperature
    public boolean TESTINPROGRESS = false;//82|3.6
    public String TESTNUMBER = "???";//285
    public boolean UPSFAILURE = false;//82|5.0
    public boolean UPSLOCK = false;//83|5.7
    public String UPSMODEL = "???";//36
    public String UPSSWVERSION = "???";//14|UPS Software Version
    public char UPSTYPE = '?';//236
    public float VBATAUTOON = 0F;//340
    public boolean CONFIGBATTESTAU = false;//78|5.0
    public boolean CONFIGBUZZERRID = false;//78|1.0
    public int CONFIGSENSINT = 0;//76|Status*4+5.*4,Status*4+6.*4
    public int CONFIGPWRSHR = 0;//77|Status:Adjust Power share Delay
    public boolean CONFIGAUTOREST = false;//78|2.0
    public boolean CONFIGAUTOPWROF = false;//78|0.0
    public boolean CONFIGLOGIC = false;//78|7.0
    public int CONFIGBYPASS = 0;//78|6.0,Status*4+0.*4
    /**
     * Java bytes are signed, so a raw value above 127 reads back negative; mask with 0xFF before
     * comparing or testing high bits.
     */
    public byte CONFIG1 = 0;//78
    public byte CONFIG2 = 0;//79
    public byte CONFIG3 = 0;//80
    public byte CONFIG4 = 0;//81
    public byte CONFIG5 = 0;//82
    public byte CONFIG6 = 0;//83
    public byte FUT = 0;//84
    public byte MEMDIN = 0;//108|Numero di Dinamici
    public int TEMPOBL = 0;//91|Tempo Blackstart
    public int TEMPOAUTONRID = 0;//101|Tempo Autoriavvio per Mancanza Rete
    public int SOGLIAMINBYPASS = 0;//105
    public int SOGLIAMAXBYPASS = 0;//107
    public int RITSTDBYOFF = 0;//109
    public String TELEFON1 = "";//94|Numero Telefonico 1
    public String TELEFON2 = "";//95|Numero Telefonico 2
    public String TELEFON3 = "";//96|Numero Telefonico 3
    public String TELINITMODEM = "";//97|Stringa di Inizializzazione Modem
    public String TELCALLMODEM = "";//98|Stringa di Chiamata Modem
    public int TELTEMPATTRICH = 0;//92|Tempo Attesa Risposta
    public int TELNUMTENTRICH = 0;//93|Numero Tentativi di Aumento
    public int TELEVENTTEL1 = 0;//100|Gestione Chiamate
    public int TELEVENTTEL2 = 0;//99|Gestione Chiamate
    public int TELEVENTTEL3 = 0;//102|Gestione Chiamate
    public int TELEVENTLOGIC = 0;//106
    public int TELPIN = 0;//103
    public byte TELOLDMODEM = 0;//104
    public byte TELOLDMODEM2 = 0;//110
    /**
     * Driver.resetContatori writes zero to memory 64-69 and clears these six fields in the same
     * call, so the local copy matches without a fresh read.
     */
    public int HYSTNUMBAT = 0;//64|Status:Number Of Battery Operation
    public int HYSTNUMBYP = 0;//65|Status:Mechanical Relay Is Clicking
    public int HYSTNUMSHC = 0;//66|Status:Number Of Short Circuit
    public int HYSTNUMOVRL = 0;//67|Status:Number Of Overload
    public int HYSTNUMOVRT = 0;//68|Status:Number Of Temperature Shutdown
    public int HYSTNUMOTH = 0;//69|Status:Number Of Other Alarms
    /**
     * Driver.resetClocks writes zero to memory 72 through 79 and clears only these three fields
     * once the writes have finished; if the wait throws, they keep their old values.
     */
    public int HYSTORFUNZ = 0;//72|Status:Time Machine Operating Hours (Low-Word)
    public int HYSTORBAT = 0;//74|Status:Time Machine On Battery (Low-Word)
    public int HYSTOROL = 0;//76|Status:Overload Time
    public int VBATPLUS = 0;//272|Tensione Positiva Sincronizzazione Batteria
    public int VBATMINUS = 0;//273|Tensione Negativa Sincronizzazione Batteria
    public int VBUSPLUS = 0;//274|Tensione Positiva Bus
    public int VBUSMINUS = 0;//275|Tensione Negativa Bus
    public int OUTPUTLOADA = 0;//209|Assorbimento Corrente Generale Uscita
    public int OUTPUTLOADVAPERC = 0;//210|Assorbimento Apparente Uscita in Percentuale
    public int OUTPUTLOADWPERC = 0;//211|Assorbimento Attivo Uscita in Percentuale
    /**
     * Signed bytes, like the CONFIG fields; mask with 0xFF before testing bit 7.
     */
    public byte DSTATUS1 = 0;
    public byte DSTATUS2 = 0;
    public byte DSTATUS3 = 0;
    public byte DSTATUS4 = 0;
    public byte DSTATUS5 = 0;
    public boolean LINEPRESENT = false;
    public boolean BOOSTPFC_ON = false;
    public boolean INVERTERON = false;
    /**
     * Driver.downloadHistory and resetHistory replace these lists with new Vectors rather than
     * clearing them, so a caller holding the old reference keeps seeing the old contents.
     */
    public Vector<Integer> EVENTS = new Vector<Integer>();
    public Vector<Integer> EVENTSTT2 = new Vector<Integer>();
    public Vector<String> FAULTLOCK = new Vector<String>();
    public int OFFSETBILFINE = 0;
    public byte COEFFLUMINOSITA = 0;//325|Coefficiente di Conversione Luminosità
    public int SOGLIAMINECO = 0;//326|Soglia Minima Ecologica in Watt
    public int SOGLIAMAXECO = 0;//328|Soglia Massima Ecologica in Watt
    public int TOLLFREQAGGANCIO = 0;//304|Tolleranza Frequenza su Aggancio in Rete
    public int ATTRIACCRITORNORETE = 0;//306|Tempo Attesa Accensione UPS al Ritorno Rete
    public byte SOGLIACARICO = 0;//308|Valore di Soglia Minima Carico per Rilevazione Potenza Assorbita
    public int INTERVTESTBATTERIA = 0;//310|Intervallo Autotest Automatico Batterie (Ore Contate dall'Accensione)
    public byte RINCONF = 0;//201|Configurazione Resistori Esterni ON/OFF
    public byte RINCONF2 = 0;//202|Configurazione Resistori Esterni Sensor ON/OFF
    public byte RINCONF3 = 0;//203|Configurazione Differenziali Magnetotermici ON/OFF
    public byte ROUTCONF = 0;//204|Configurazione Output ON/OFF
    public byte ROUTCONF2 = 0;//205|Configurazione Output Sensor ON/OFF
    public byte ROUTCONF3 = 0;//206|Configurazione Input Bypass ON/OFF
    public byte ROUTCONF4 = 0;//207|Configurazione Output Bypass ON/OFF
    public int CURRENTTOGRID = 0;//208|Corrente di Immissione in Rete: -1=Bassa,0=Media,1=Alta (GPSER X)
    public int CURRENTTOGRID2 = 0;//209|Corrente di Immissione in Rete: -1=Bassa,0=Media,1=Alta (GPSER Y)
    public int CURRENTTOGRID3 = 0;//210|Corrente di Immissione in Rete: -1=Bassa,0=Media,1=Alta (GPSER Z)
    public int GRIDIMPEDANCE = 0;//211|Impedenza di Rete: -1=Bassa,0=Media,1=Alta (GPSER X)
    public int GRIDIMPEDANCE2 = 0;//212|Impedenza di Rete: -1=Bassa,0=Media,1=Alta (GPSER Y)
    public int GRIDIMPEDANCE3 = 0;//213|Impedenza di Rete: -1=Bassa,0=Media,1=Alta (GPSER Z)
    /**
     * Fixed at 12 entries; any index outside 0-11 throws ArrayIndexOutOfBoundsException.
     */
    public byte[] STATUSCODE = new byte[12];
    public byte B11;
    public byte B12;
    public byte B13;
    public byte B14;
    /**
     * Each threshold and comeback array is fixed at 12 entries, the same length as STATUSCODE.
     */
    public int[] threshold200 = new int[12];
    public int[] threshold208 = new int[12];
    public int[] threshold220 = new int[12];
    public int[] threshold230 = new int[12];
    public int[] threshold240 = new int[12];
    public int[] comeback200 = new int[12];
    public int[] comeback208 = new int[12];
    public int[] comeback220 = new int[12];
    public int[] comeback230 = new int[12];
    public int[] comeback240 = new int[12];
    public int VCBPLUS = 0;//GPSER3
    public int VCBMINUS = 0;//GPSER3
    public int ICBPLUS = 0;//GPSER3
    public int ICBMINUS = 0;//GPSER3
    public int IOUT1 = 0;//GPSER3
    public int IOUT2 = 0;//GPSER3
    public int IOUT3 = 0;//GPSER3
    public int OUTW1 = 0;//GPSER3
    public int OUTW2 = 0;//GPSER3
    public int OUTW3 = 0;//GPSER3   
    public int OUTVA1 = 0;//GPSER3
    public int OUTVA2 = 0;//GPSER3
    public int OUTVA3 = 0;//GPSER3    
    public int IOUTPK1 = 0;//GPSER3
    public int IOUTPK2 = 0;//GPSER3
    public int IOUTPK3 = 0;//GPSER3 
    public int TEMP1 = 0;//GPSER3
    public int TEMP2 = 0;//GPSER3
    public int TEMP3 = 0;//GPSER3
    public int TEMP4 = 0;//GPSER3 
    public int TEMP6 = 0;//GPSER3
    public char PARALLEL = '?';//GPSER3
    /**
     * Has no initializer, so it stays null until assigned; check for null before use.
     */
    public GregorianCalendar deviceTime;
    // GPSEP:
    public boolean ENABLECUSBAT = false;
    /**
     * These ints have no initializer and start at Java's default of zero.
     */
    public int RECHARGEVOLTAGE;
    public int FLOATVOLTAGE;
    public int BATTLOWVOLTAGE;
    public int ENDCHARGEVOLTAGE;
    public int RECHARGECURR;
    public int RIN3CONF;
// SUPER:
    public int POWERSHAREDELAY = 0;//77|Status:Power Share Delay

}
