/*
 * Stand-in for Serialio's SerialConfig, which no registry serves: a plain holder of the settings
 * ModemData.configure gives a port.
 */
package Serialio;

public class SerialConfig {

    private final String port;
    private int bitRate;
    private int dataBits;
    private int stopBits;
    private int parity;

    public SerialConfig(String port) {
        this.port = port;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }
}
