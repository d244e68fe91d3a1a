/*
 * Plain mutable holder of a device's MAC and an int state; unset fields stay null and 0.
 */
package eu.soltavia.findairble.entities;

public class FindAirDevice {
  private String mac;
  private int state;

  public String getMac() {
    return mac;
  }

  public int getState() {
    return state;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setState(int state) {
    this.state = state;
  }
}
