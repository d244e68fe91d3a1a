/*
 * Singleton facade that links Bluetooth LE devices, a local repository and a remote authorization
 * and usage API for the host app. getInstance builds it once and registers a network callback that
 * flushes pending puffs. init must then run to start MainService and obtain the BleDeviceManager,
 * since most methods return early while btManager is null. Connecting either authorizes a MAC
 * through AuthorizationClient or, for MACs that MacFilter knows, stores it locally as authorized;
 * both paths then ask btManager to connect all devices. Usages arrive through processNewUsage,
 * which updates the device's GattConnection, clears the puff's to-send flag and reports to the
 * public listeners, which start as no-ops.
 */
package eu.soltavia.findairble.managers;

import sdk.ble.internal.api.AuthRequest;
import exceptions.BluetoothException;
import sdk.gatt.GattConnection;
import app.records.dao.AuthorizationClient;
import app.records.dao.BleDeviceManager;
import app.records.dao.MacFilter;
import app.records.dao.PuffRepository;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import eu.soltavia.findairble.api.AuthAPIResponse;
import eu.soltavia.findairble.api.SaveSDKAPIResponse;
import eu.soltavia.findairble.database.Puffs;
import eu.soltavia.findairble.database.SavedDevices;
import eu.soltavia.findairble.entities.FindAirDevice;
import eu.soltavia.findairble.entities.PhoneState;
import eu.soltavia.findairble.entities.TermsOfResearch;
import eu.soltavia.findairble.entities.Usage;
import eu.soltavia.findairble.services.MainService;
import eu.soltavia.findairble.utils.DeviceState;
import eu.soltavia.findairble.utils.FAStatics;
import eu.soltavia.findairble.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FindAirSDK {
  /**
   * Created lazily by getInstance with the context passed on that first call; later calls reuse it
   * and ignore their context argument.
   */
  private static FindAirSDK _instance;
  private Notification customNotification;
  /**
   * Id for the service notification; it defaults to 5 until setServiceNotificationId changes it.
   */
  private int serviceNotificationId = 5;
  private final PermissionManager permissionManager = new PermissionManager();
  /**
   * Null until init succeeds; most Bluetooth methods return early or give an empty result while it
   * is null.
   */
  private BleDeviceManager btManager;
  /**
   * Gate for scan callbacks: once set, further scan results are ignored. connectWithNoAPI clears
   * it at once, while the API path clears it only when the authorization response arrives.
   */
  private boolean isConnectingFromScanRightNow = false;
  /**
   * Single-thread pool, so tasks such as the logcat capture run one after another.
   */
  public ExecutorService executorService;

  private PhoneState phoneState;

  /**
   * The listeners default to no-ops so the SDK can call them before the host app assigns its own;
   * the host replaces them by assigning these fields.
   */
  public UsagesAddedListener usagesAddedListener = usage -> {

  };

  public FindAirDevicesStateListener findAirDevicesStateListener = findAirDevices -> {

  };

  public PhoneStateListener phoneStateListener = phoneState -> {

  };

  /**
   * Volatile because stopLogCat clears it on the caller's thread while the executor thread reads
   * it in the capture loop.
   */
  private volatile boolean logCatOn;

  /**
   * Handles a usage that the API answered. If the device has no GattConnection it returns before
   * touching anything, so the puff keeps its to-send flag. Otherwise it updates the connection
   * from the response, clears the puff's flag, and re-authorizes the stored device when its saved
   * state no longer matches.
   */
  private void processUsageWithSDKResponse(Puffs usageToSend, Usage usage, SaveSDKAPIResponse response, String macAddress, GattConnection gattConnection) {
    Log.d("findairone", "send new usage to SDK");
    if (gattConnection == null) return;
    PuffRepository repository = new PuffRepository(context);
    // An unauthorized answer sets errors to 3 and refreshes the listeners only if it was not
    // already 3; the usage is not reported to usagesAddedListener in this case.
    if (!response.isAuthorized()) {
      if (gattConnection.errors != 3) {
        gattConnection.errors = 3;

        updateDevicesInfo();
      }
    } else {
      // When authorized, errors becomes 2 unless it is currently 6. The response's environmental
      // data is copied into both the Usage and the stored puff before the listener is told.
      if (gattConnection.errors != 6) {
        gattConnection.errors = 2;
      }
      usage.setEnvironmentalData(response.getEnvironmentalData());
      usageToSend.setEnvironmentalData(response.getEnvironmentalData());
      usagesAddedListener.usageAdded(usage);
    }

    // The connection flags follow the latest usage response, and the entry is then put back under
    // the same MAC.
    gattConnection.gps = response.isGps();
    gattConnection.active = response.isAuthorized();
    gattConnection.expiryDate = response.getDate();
    btManager.devicesByAddress.put(macAddress, gattConnection);

    usageToSend.setToSend(false);
    repository.updatePuff(usageToSend);
    repository.getDeviceByMac(macAddress, new PuffRepository.DeviceCallback() {

      @Override
      public void onDeviceFound(SavedDevices device) {

        if(device != null) {
          // Re-authorization runs only if any of the three saved values differs from the
          // connection, for example when the stored record says authorized but the usage response
          // said it is not.
          if (device.isAuthorized() != gattConnection.active || device.isGps() != gattConnection.gps || device.getExpirytyDate() != gattConnection.expiryDate) {
            // The saved values come from gattConnection, that is, from the usage response. From
            // this newer auth response only the research information is used, and only when it
            // carries a research name.
            new AuthorizationClient().authorize(device.getMacAddress(), context, new AuthRequest.AuthResponseListener() {
              @Override
              public void onResponse(AuthAPIResponse response) {
                device.setExpirytyDate(gattConnection.expiryDate);
                device.setGps(gattConnection.gps);
                device.setAuthorized(gattConnection.active);
                if (response.getResearchName() != null) {
                  device.setResearchInformation(response);
                }
                repository.updateDevice(device);
                updateDevicesInfo();
              }
            });
          }
        }

      }
    });
  }

  /**
   * Records the target MAC and then picks a path: MACs known to MacFilter skip the API, and all
   * others are authorized remotely first. Does nothing before init.
   */
  public void connect(String address) {
    if (btManager == null) return;
    btManager.targetAddress = address;

    if (MacFilter.isKnownMac(address)) {
      connectWithNoAPI(address);
      return;
    }
    connectWithAPI(address);
  }


  /**
   * Forgets a device: it closes the GATT link if one exists, then deletes the saved record and
   * pushes the new device list. The repository step runs even when btManager is null or no
   * connection is known.
   */
  public void disconnect(String macAddress) {
    BleDeviceManager btManager = this.btManager;
    Runnable closeDevice;
    GattConnection gattConnection = btManager == null ? null : btManager.devicesByAddress.get(macAddress);

    if (gattConnection != null && gattConnection.gatt != null) {
      gattConnection.gatt.disconnect();
      Handler mainHandler = btManager.mainHandler;

      // Give the gatt some time to disconnect properly before closing it.
      closeDevice = btManager.closeTask(gattConnection);
      // The close task runs on the main handler 3000 ms after the disconnect, while the map entry
      // is removed at once so state lists stop showing the device.
      mainHandler.postDelayed(closeDevice, 3000);

      btManager.devicesByAddress.remove(macAddress);
    }

    PuffRepository repository = new PuffRepository(context);

    repository.getDeviceByMac(macAddress, new PuffRepository.DeviceCallback() {
      @Override
      public void onDeviceFound(SavedDevices device) {
        repository.deleteDevice(device);
        updateDevicesInfo();
      }
    });
  }

  /**
   * Only drops the GATT link; the map entry and the saved record stay, so the device still appears
   * in state lists.
   */
  public void disconnectWithoutForgetting(String macAddress) {
    if (btManager == null) return;
    GattConnection gattConnection = btManager.devicesByAddress.get(macAddress);

    if (gattConnection != null && gattConnection.gatt != null) {
      gattConnection.gatt.disconnect();
    }
  }

  /**
   * Builds a snapshot of every tracked connection without notifying anyone; updateDevicesInfo
   * builds the same list and pushes it to the listener.
   */
  public List<FindAirDevice> getCurrentDeviceStates() {
    if (btManager == null) return new ArrayList<>();
    Collection<GattConnection> devices = btManager.devicesByAddress.values();
    List<FindAirDevice> findAirDevice = new ArrayList<>();
    for (GattConnection connection : devices) {
      FindAirDevice device = new FindAirDevice();
      device.setMac(connection.device.getAddress());

      // errors is compared with DeviceState constants, and any value matching none of CONNECTED,
      // CONNECTING, SYNCED and FORBIDDEN is reported as DISCONNECTED.
      device.setState(
              connection.errors == DeviceState.CONNECTED ?
                      DeviceState.CONNECTED : connection.errors == DeviceState.CONNECTING ? DeviceState.CONNECTING :
                      connection.errors == DeviceState.SYNCED ? DeviceState.SYNCED : connection.errors == DeviceState.FORBIDDEN ? DeviceState.FORBIDDEN :
                              DeviceState.DISCONNECTED

      );
      // An inactive connection is reported as FORBIDDEN whatever its errors value.
      if (!connection.active) {
        device.setState(DeviceState.FORBIDDEN);
      }
      findAirDevice.add(device);
    }
    return findAirDevice;
  }

  /**
   * Routes a usage after the usage API call. Known MACs bypass the response entirely, a response
   * with a status goes through processUsageWithSDKResponse, and a response without a status is
   * treated as a failed send.
   */
  public void processNewUsage(Puffs usageToSend, Usage usage, SaveSDKAPIResponse response) {
    Log.d("findAir", "got sdk usage response");
    String macAddress = usage.getMacAddress();
    GattConnection gattConnection = btManager.devicesByAddress.get(macAddress);
    if (MacFilter.isKnownMac(usage.getMacAddress())) {
      processUsageWithNoAPI(usageToSend, usage);
      return;
    }


    if (response.getStatus() != null) {
        processUsageWithSDKResponse(usageToSend, usage, response, macAddress, gattConnection);
    } else {
      Log.d("findairone", "could not send new usage to SDK");
      // On a failed send the usage is still reported for an active connection, but the puff record
      // is left unchanged.
      if (gattConnection == null || !gattConnection.active) return;
      usagesAddedListener.usageAdded(usage);
    }

  }


  /**
   * Calls startLeScan with no listener and false flags, which is the same call
   * scanAndConnectWithCallback makes before it connects.
   */
  public void stopScan() {
    if (btManager == null) return;
    btManager.startLeScan(null, false, false, null);

  }

  /**
   * The context from the first getInstance call, kept for the singleton's lifetime. Whether it is
   * an Activity decides how checkPhoneState reads the location permission.
   */
  private final Context context;

  /**
   * Rebuilds the state list for all connections and pushes it to findAirDevicesStateListener. With
   * no connections the listener gets an empty list, but before init it is not called at all.
   */
  public void updateDevicesInfo() {
    List<FindAirDevice> findAirDevicesToBeSent = new ArrayList<>();
    if (btManager == null) return;
    HashMap<String, GattConnection> devices = btManager.devicesByAddress;
    if (devices == null) return;
    for (GattConnection connection : devices.values()) {
      FindAirDevice newFindAirDevice = new FindAirDevice();
      newFindAirDevice.setMac(connection.device.getAddress());
      newFindAirDevice.setState(
              connection.errors == DeviceState.CONNECTED ?
                      DeviceState.CONNECTED :
                      connection.errors == DeviceState.CONNECTING ?
                              DeviceState.CONNECTING :
                              connection.errors == DeviceState.FORBIDDEN ?
                                      DeviceState.FORBIDDEN
                                      :
                                      connection.errors == DeviceState.SYNCED ?
                                              DeviceState.SYNCED
                                              :
                                              DeviceState.DISCONNECTED
      );

      if (!connection.active) {
        newFindAirDevice.setState(DeviceState.FORBIDDEN);
      }
      findAirDevicesToBeSent.add(newFindAirDevice);
    }

    findAirDevicesStateListener.onChange(findAirDevicesToBeSent);
  }

  /**
   * Runs once per process through getInstance. Pending puffs are sent right away, and again
   * whenever a network becomes available.
   */
  private FindAirSDK(Context context) {
    executorService = Executors.newFixedThreadPool(1);
    phoneState = new PhoneState();
    this.context = context;

    final ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Network callbacks are registered only on API 21 and above; on older versions only the
    // immediate send at the end happens.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
          PuffRepository repository = new PuffRepository(context);
          repository.sendPendingPuffs(context);
        }

        @Override
        public void onLost(Network network) {}
      };

      NetworkRequest.Builder rBuilder = new NetworkRequest.Builder()
              .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
              .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);


      // From API 24 the callback follows the default network. Before that it uses a request for a
      // validated, internet-capable network, which is the only place the builder is used.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        cm.registerDefaultNetworkCallback(networkCallback);
      } else {
        NetworkRequest request = rBuilder.build();
        cm.registerNetworkCallback(request, networkCallback);
      }
    }

    PuffRepository repository = new PuffRepository(context);

    repository.sendPendingPuffs(context);
  }

  /**
   * Authorizes the MAC remotely, saves the answer as a SavedDevices row, registers a
   * GattConnection seeded with the same flags, and then asks btManager to connect all devices.
   * Everything after the request runs inside the response callback.
   */
  private void connectWithAPI(String address) {
    Log.d("findair", "connect with api");

    // AUTHORIZE DEVICE THROUGH API
    new AuthorizationClient().authorize(address, context, new AuthRequest.AuthResponseListener() {
      @Override
      public void onResponse(AuthAPIResponse response) {


        // STORE DEVICE LOCALLY
        PuffRepository repository = new PuffRepository(context);
        SavedDevices savedDevice = new SavedDevices();
        savedDevice.setMacAddress(address);
        savedDevice.setAuthorized(response.isAuthorized());
        savedDevice.setGps(response.isGps());
        savedDevice.setExpirytyDate(response.getDate());
        if (response.getResearchName() != null) {
          savedDevice.setResearchInformation(response);
        }
        repository.insertDevice(savedDevice);

        // The remote device is looked up from the saved MAC, and a connection entry is added only
        // when a device comes back.
        BluetoothDevice bluetoothDevice = btManager.bluetoothAdapter.getRemoteDevice(savedDevice.getMacAddress());
        if (bluetoothDevice != null) {
          GattConnection newGattConnection = new GattConnection(bluetoothDevice);
          newGattConnection.active = savedDevice.isAuthorized();
          newGattConnection.gps = savedDevice.isGps();
          newGattConnection.expiryDate = savedDevice.getExpirytyDate();
          btManager.devicesByAddress.put(savedDevice.getMacAddress(), newGattConnection);
        }

        // CONNECT TO DEVICES OVER BLUETOOTH
        isConnectingFromScanRightNow = false;
        btManager.connectAllDevices();
      }
    });
  }

  /**
   * Trusts the MAC without any request: it is saved as authorized, without GPS, and with an expiry
   * ten calendar years from now in milliseconds. Unlike connectWithAPI, it does not add a
   * GattConnection to the map itself.
   */
  private void connectWithNoAPI(String address) {
    Log.d("findair", "connect with no api");
    PuffRepository repository = new PuffRepository(context);
    SavedDevices savedDevice = new SavedDevices();
    savedDevice.setMacAddress(address);
    savedDevice.setAuthorized(true);
    savedDevice.setGps(false);
    Calendar c = Calendar.getInstance();
    c.add(Calendar.YEAR, 10);
    savedDevice.setExpirytyDate(c.getTimeInMillis());
    repository.insertDevice(savedDevice);

    btManager.connectAllDevices();
    isConnectingFromScanRightNow = false;
  }

  /**
   * The context argument is used only on the call that creates the instance.
   */
  public static FindAirSDK getInstance(Context context) {
    if (_instance == null) {
      _instance = new FindAirSDK(context);
    }
    return _instance;
  }

  public static boolean isInitialized() {
    return _instance != null;
  }

  /**
   * For known MACs the usage is reported immediately and the puff's to-send flag is cleared, with
   * no environmental data attached.
   */
  private void processUsageWithNoAPI(Puffs usage, Usage newUsage) {
    Log.d("findairone", "usage from device no api");
    PuffRepository repository = new PuffRepository(context);
    usagesAddedListener.usageAdded(newUsage);
    usage.setToSend(false);
    repository.updatePuff(usage);
  }

  /**
   * Refreshes the shared PhoneState and notifies phoneStateListener. It returns the same instance
   * every time, so callers holding it see later updates.
   */
  public PhoneState checkPhoneState() {

    // Permission status is queried only when the context is an Activity; any other context is
    // recorded as granted.
    if(this.context instanceof Activity) {
      int locationPermission = permissionManager.determineLocationPermissionStatus(context);

      // Not determined, not in manifest and denied all collapse to NOT_GRANTED. A status matching
      // none of these branches leaves the previous value in place.
      if (locationPermission == FAStatics.PERMISSION_STATUS_NEVER_ASK_AGAIN) {

        this.phoneState.setLocationPermission(PhoneState.LocationPermission.PERMISSION_NEVER_ASK_AGAIN);
      } else if (locationPermission == FAStatics.PERMISSION_STATUS_NOT_DETERMINED) {

        this.phoneState.setLocationPermission(PhoneState.LocationPermission.PERMISSION_NOT_GRANTED);
      } else if (locationPermission == FAStatics.PERMISSION_NOT_IN_MANIFEST) {

        this.phoneState.setLocationPermission(PhoneState.LocationPermission.PERMISSION_NOT_GRANTED);
      } else if (locationPermission == FAStatics.PERMISSION_STATUS_DENIED) {

        this.phoneState.setLocationPermission(PhoneState.LocationPermission.PERMISSION_NOT_GRANTED);
      } else if (locationPermission == FAStatics.PERMISSION_STATUS_GRANTED) {

        this.phoneState.setLocationPermission(PhoneState.LocationPermission.PERMISSION_GRANTED);
      } else if (locationPermission == FAStatics.PERMISSION_ONLY_WHILE_USING_APP) {
        this.phoneState.setLocationPermission(PhoneState.LocationPermission.PERMISSION_ONLY_WHILE_USING_APP);
      }

    } else {

      this.phoneState.setLocationPermission(PhoneState.LocationPermission.PERMISSION_GRANTED);
    }

    // bluetoothPermission is not updated here and keeps its current value, which is true by
    // default.
    this.phoneState.setLocationOn(Utils.isLocationEnabled(context));
    this.phoneState.setBluetoothOn(Utils.isBluetoothAvailable());


    phoneStateListener.onChange(this.phoneState);
    return this.phoneState;
  }



  /**
   * Loads all saved devices asynchronously and returns terms for those that have a research name.
   * Devices without one are skipped, so the callback may receive an empty list.
   */
  public void getAllResearchTerms(ResearchTermsCallback callback) {

    PuffRepository repository = new PuffRepository(context);

    repository.getAllDevices(new PuffRepository.DevicesListener() {
      @Override
      public void onComplete(List<SavedDevices> devices) {

        List<TermsOfResearch> terms = new ArrayList<>();
        for (SavedDevices device : devices) {
          if (device.getResearchName() != null) {
            TermsOfResearch term = new TermsOfResearch(device.getResearchName(), device.getResearchContact(), device.getTerms(), device.getPrivacyPolicy(), device.getResearcherName());
            terms.add(term);
          }
        }
        callback.onComplete(terms);
      }
    });
  }

  public Notification getCustomNotification() {
    return customNotification;
  }

  /**
   * Same as getAllResearchTerms but for one MAC: the list holds one entry, or none if the device
   * is unknown or has no research name.
   */
  public void getResearchInformationWithMac(String macAddress, ResearchTermsCallback callback) {
    PuffRepository repository = new PuffRepository(context);
    repository.getDeviceByMac(macAddress, new PuffRepository.DeviceCallback() {
      @Override
      public void onDeviceFound(SavedDevices device) {
        List<TermsOfResearch> terms = new ArrayList<>();

        if (device != null && device.getResearchName() != null) {
          TermsOfResearch term = new TermsOfResearch(device.getResearchName(), device.getResearchContact(), device.getTerms(), device.getPrivacyPolicy(), device.getResearcherName());
          terms.add(term);
        }
        callback.onComplete(terms);
      }
    });
  }

  public int getServiceNotificationId() {
    return serviceNotificationId;
  }

  public interface OnGetHistory {
    public void onComplete(List<Usage> usagesArray);
  }

  /**
   * Passes the callback straight to the repository, and the history arrives through it.
   */
  public void getUsagesHistory(OnGetHistory usagesCallback) {

    PuffRepository repository = new PuffRepository(context);
    repository.getUsageHistory(usagesCallback);
  }

  /**
   * Must run before the Bluetooth methods: it refreshes PhoneState, starts MainService and obtains
   * the BleDeviceManager. A BluetoothException leaves btManager null, and the returned state is
   * the one checkPhoneState just filled.
   */
  public PhoneState init() {
    Intent serviceIntent = new Intent(context.getApplicationContext(), MainService.class);

    checkPhoneState();

    // From API 26 the service is started as a foreground service, and a failure there is only
    // logged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        context.startForegroundService(serviceIntent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      context.startService(serviceIntent);
    }
    try {
      btManager = BleDeviceManager.getInstance(context);
    } catch (BluetoothException e) {
      e.printStackTrace();
    }

    return phoneState;
  }

  /**
   * Asks btManager to connect every device it tracks; does nothing before init.
   */
  public void reconnectToDevices() {
    if (btManager == null) return;
    btManager.connectAllDevices();
  }

  /**
   * Scans and connects to the first device that searchForDevice reports as strong enough.
   */
  public void scanAndConnectToNearbyDevice() {
    searchForDevice(new OnDeviceFound() {
      @Override
      public void deviceFound(String macAddress) {
        connect(macAddress);
      }
    });
  }

  /**
   * Scans for advertisers named FindAir ONE and reports each one to the callback as TOO_FAR or
   * CONNECTING depending on signal strength, then connects to the first strong one. The map is
   * keyed by MAC, so repeated advertisements update a single entry.
   */
  public void scanAndConnectWithCallback(FindAirDevicesStateListener callback) {
    if (btManager == null) return;
    Map<String, FindAirDevice> foundDevices = new HashMap<>();
    btManager.startLeScan(null, true, false, new BleDeviceManager.ScanResultListener() {
      @Override
      public void onDeviceFound(BluetoothDevice device, int rssi) {
        if (isConnectingFromScanRightNow) return;
        if (device.getName() != null && device.getName().equals("FindAir ONE")) {

          FindAirDevice newDeviceFound = foundDevices.get(device.getAddress());
          // Both branches assign the state in the same way; the first only reuses the existing
          // entry instead of creating one.
          if (foundDevices.containsKey(device.getAddress()) && newDeviceFound != null) {
            // The cutoff is -70 dBm: an rssi of -70 or lower, such as -75, is TOO_FAR, and -69 or
            // higher counts as near.
            if (rssi <= -70) {
              newDeviceFound.setState(DeviceState.TOO_FAR);

            } else {
              newDeviceFound.setState(DeviceState.CONNECTING);

            }
          } else {
            newDeviceFound = new FindAirDevice();
            newDeviceFound.setMac(device.getAddress());
            if (rssi <= -70) {
              newDeviceFound.setState(DeviceState.TOO_FAR);
            } else {
              newDeviceFound.setState(DeviceState.CONNECTING);
            }
          }
          foundDevices.put(newDeviceFound.getMac(), newDeviceFound);
          // The callback receives a fresh copy of the list on each result.
          callback.onChange(new ArrayList<>(foundDevices.values()));

          // A near device stops the scan, closes the gate so queued results are ignored, and
          // starts connect; for example, -60 triggers this and -70 does not.
          if (rssi > -70) {
            btManager.startLeScan(null, false, false, null);
            isConnectingFromScanRightNow = true;
            connect(device.getAddress());
          }
        }


      }
    });
  }

  /**
   * Reports the MAC of the first FindAir ONE advertiser stronger than -70 dBm and sets the gate so
   * later results are dropped. The scan itself is not stopped here.
   */
  public void searchForDevice(OnDeviceFound finder) {
    if (btManager == null) return;
    btManager.startLeScan(null, true, false, new BleDeviceManager.ScanResultListener() {
      @Override
      public void onDeviceFound(BluetoothDevice device, int rssi) {
        if (isConnectingFromScanRightNow) return;
        if (device.getName() != null && device.getName().equals("FindAir ONE")) {
          if (rssi > -70) {
            isConnectingFromScanRightNow = true;
            Log.d("findairlibrary", "device found! " + device.getAddress());
            finder.deviceFound(device.getAddress());
          }
        }
      }
    });
  }

  public void setCustomNotification(Notification notification) {
    customNotification = notification;
  }

  public void setServiceNotificationId(int serviceNotificationId) {
    this.serviceNotificationId = serviceNotificationId;
  }

  /**
   * Copies logcat output into logcat.txt under the app's external Downloads directory on the
   * executor thread, until stopLogCat is called or the stream ends.
   */
  public void startLogCat() {
    executorService.execute(new Runnable() {
      @Override
      public void run() {
        try {
          File file =
                  new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "logcat.txt");
          if (!file.exists()) {
            file.createNewFile();
          }
          Process process = Runtime.getRuntime().exec("logcat");
          BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
          logCatOn = true;
          StringBuilder log = new StringBuilder();
          String line = "";

          // logCatOn is checked only after readLine returns, so a stop takes effect when the next
          // line arrives.
          while ((line = reader.readLine()) != null && logCatOn) {
            // The file is reopened without append and the whole accumulated buffer is rewritten
            // for every line, so it always holds everything captured in this run.
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            log.append(line + "\n");
            myOutWriter.write(log.toString());
            myOutWriter.flush();
            myOutWriter.close();

          }
          reader.close();
          process.destroy();

        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Only clears the flag; the capture loop exits after its next line.
   */
  public void stopLogCat() {
    this.logCatOn = false;
  }

  public interface ResearchTermsCallback {
    public void onComplete(List<TermsOfResearch> terms);
  }

  public interface OnDeviceFound {
    public void deviceFound(String macAddress);
  }

  @FunctionalInterface
  public interface FindAirDevicesStateListener {
    void onChange(List<FindAirDevice> states);
  }

  @FunctionalInterface
  public interface UsagesAddedListener {
    void usageAdded(Usage newUsage);
  }

  @FunctionalInterface
  public interface PhoneStateListener {
    void onChange(PhoneState newPhoneState);
  }


}
