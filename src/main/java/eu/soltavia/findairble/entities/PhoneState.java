/*
 * Mutable snapshot of the phone's Bluetooth and location status, filled by
 * FindAirSDK.checkPhoneState and handed to its PhoneStateListener. The fields are public and are
 * also exposed through plain getters and setters.
 */
package eu.soltavia.findairble.entities;

public class PhoneState {
  /**
   * Location permission codes stored in locationPermission: granted is 0 through default
   * initialization, not granted is 1, never ask again is 2, and only while using the app is 3.
   */
  public static class LocationPermission{
    public static int PERMISSION_GRANTED;
    public static int PERMISSION_NOT_GRANTED = 1;
    public static int PERMISSION_ONLY_WHILE_USING_APP = 3;
    public static int PERMISSION_NEVER_ASK_AGAIN = 2;
  }
  /**
   * All three flags start as true, while location permission starts as not granted until
   * checkPhoneState sets it.
   */
  public boolean bluetoothOn = true;

  public boolean bluetoothPermission = true;
  public boolean locationOn = true;

  public int locationPermission = LocationPermission.PERMISSION_NOT_GRANTED;

  public int getLocationPermission() {
    return locationPermission;
  }

  public boolean hasBluetoothPermission() {
    return bluetoothPermission;
  }



  public boolean isBluetoothOn() {
    return bluetoothOn;
  }

  public boolean isLocationOn() {
    return locationOn;
  }

  public void setBluetoothOn(boolean bluetoothOn) {
    this.bluetoothOn = bluetoothOn;
  }


  public void setBluetoothPermission(boolean bluetoothPermission) {
    this.bluetoothPermission = bluetoothPermission;
  }

  public void setLocationOn(boolean locationOn) {
    this.locationOn = locationOn;
  }

  public void setLocationPermission(int locationPermission) {
    this.locationPermission = locationPermission;
  }
}
