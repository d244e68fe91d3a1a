/*
 * Bridges a Flutter app to the FindAir SDK: Dart calls arrive on the "ble" method channel, and
 * onMethodCall dispatches each name to a helper that drives findAirSDK. Four event channels stream
 * scan results, puffs, device states and phone state back to Dart through their stream handlers.
 * CREATE must run before any call that touches findAirSDK, because that lateinit field is set only
 * there; the listeners it installs hold this plugin and feed its internal stream handlers. When
 * the activity detaches, a headless FlutterEngine is started from a Dart callback handle stored in
 * shared preferences by SET_RAW_CALLBACK, and it is destroyed when an activity attaches. The same
 * preferences file also keeps the custom notification text, title and icon.
 */
package eu.soltavia.ble

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.annotation.NonNull
import androidx.core.app.NotificationCompat

import com.google.gson.Gson

import eu.soltavia.ble.entity.AndroidCustomNotification
import eu.soltavia.ble.events.FindairDeviceStreamHandler
import eu.soltavia.ble.events.PhoneStateStreamHandler
import eu.soltavia.ble.events.PuffStreamHandler
import eu.soltavia.ble.events.ScanningStreamHandler
import eu.soltavia.findairble.entities.FindAirDevice
import eu.soltavia.findairble.managers.FindAirSDK
import eu.soltavia.findairble.managers.PermissionManager
import eu.soltavia.findairble.utils.FindAirSDKBuilder
import eu.soltavia.findairble.utils.Utils

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor.DartCallback
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
import io.flutter.view.FlutterCallbackInformation
import io.flutter.view.FlutterMain

class BlePlugin: FlutterPlugin, MethodCallHandler, ActivityAware, RequestPermissionsResultListener {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Carries scan results to Dart; scanningStreamHandler, fed by startDeviceScan, is its only
   * source.
   */
  private lateinit var eventChannel : EventChannel
  private lateinit var puffChannel : EventChannel
  private lateinit var findairDeviceChannel: EventChannel
  private lateinit var phoneStateChannel : EventChannel
  private lateinit var findAirSDK : FindAirSDK
  /**
   * Bound to the main looper, so anything posted through it runs on the UI thread; it is internal,
   * so other classes in the module can reach it.
   */
  internal val uiThreadHandler = Handler(Looper.getMainLooper())
  /**
   * Set only in onAttachedToActivity; the permission, location and send-to-background helpers read
   * it directly and throw UninitializedPropertyAccessException if no activity has attached yet.
   */
  internal lateinit var activity: Activity
  private val scanningStreamHandler = ScanningStreamHandler()
  /**
   * Internal so the listener and runnable classes can push SDK events through their plugin
   * reference; BlePluginUsagesRunnable, for example, hands each Usage to puffStreamHandler.
   */
  internal val puffStreamHandler = PuffStreamHandler()
  internal val findairDeviceStreamHandler = FindairDeviceStreamHandler()
  internal val phoneStateStreamHandler = PhoneStateStreamHandler()
  /**
   * Headless engine that runs Dart while no activity is attached; null whenever none is running,
   * and startFlutterNativeView checks it so at most one exists.
   */
  private var flutterEngine : FlutterEngine? = null
  private lateinit var applicationContext: Context


  /**
   * The four *_STREAM values double as event channel names, and the rest are method names matched
   * in onMethodCall.
   */
  companion object {
    //region channels
    const val CREATE = "create"
    const val INITIALIZE = "initialize"
    const val SEND_TO_BACKGROUND ="send_to_background"
    const val DEVICE_STATE_STREAM = "device_state_stream"
    const val CONNECT = "connect"
    const val GET_DEVICES_STATE = "get_devices_state"
    const val GET_PHONE_STATE = "get_phone_state"
    const val REQUEST_FOREGROUND_LOCATION_PERMISSION = "request_foreground_location_permission"
    const val REQUEST_BACKGROUND_LOCATION_PERMISSION = "request_background_location_permission"
    const val SEARCH_FOR_DEVICE = "search_for_device"
    const val RECONNECT_TO_DEVICES = "reconnect_to_devices"
    const val SCAN_AND_CONNECT = "scan_and_connect"
    const val SCAN_RESULT_STREAM = "scan_result_stream"
    const val PHONE_STATE_STREAM = "phone_state_stream"
    const val NEW_PUFF_STREAM = "new_puff_stream"
    const val CHECK_LOCATION_PERMISSION = "check_location_permission"
    const val GET_HISTORY_FOR_DEVICE = "get_history_for_device"
    const val ANDROID_NOTIFICATION = "android_notification"
    const val ANDROID_TURN_ON_BLUETOOTH = "android_turn_on_bluetooth"
    const val SET_RAW_CALLBACK = "set_raw_callback"
    const val STOP_SCAN = "stop_scan"
    const val GET_TERMS = "get_terms"
    const val ENABLE_LOCATION = "enable_location"
    //endregion

    private const val KEY_CALLBACK_CUSTOM_NOTIFICATION_ICON = "customNotificationIcon"
    private const val KEY_CALLBACK_CUSTOM_NOTIFICATION_TEXT = "customNotificationText"
    private const val KEY_CALLBACK_CUSTOM_NOTIFICATION_TITLE = "customNotificationTitle"
    private const val KEY_CALLBACK_CUSTOM_NOTIFICATION_TIME = "customNotificationIcon"

    /**
     * Holds the Long handle written by setCallbackRawHandle and read by getCallbackRawHandle.
     */
    private const val KEY_CALLBACK_RAW_HANDLE = "callbackRawHandle"
    /**
     * One private preferences file holds both the notification settings and the callback handle.
     */
    private const val SHARED_PREFERENCES_NAME = "eu.soltavia.research.BackgroundService"
  }

  //region startup context
  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The method channel name is a literal rather than one of the companion constants.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ble")
    channel.setMethodCallHandler(this)
    eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, SCAN_RESULT_STREAM)
    puffChannel = EventChannel(flutterPluginBinding.binaryMessenger, NEW_PUFF_STREAM)
    findairDeviceChannel = EventChannel(flutterPluginBinding.binaryMessenger, DEVICE_STATE_STREAM)
    phoneStateChannel = EventChannel(flutterPluginBinding.binaryMessenger, PHONE_STATE_STREAM)

    // The handlers are fields created once per plugin instance, so each new set of channels is
    // bound to those same handler objects.
    eventChannel.setStreamHandler(scanningStreamHandler)
    puffChannel.setStreamHandler(puffStreamHandler)
    findairDeviceChannel.setStreamHandler(findairDeviceStreamHandler)
    phoneStateChannel.setStreamHandler(phoneStateStreamHandler)
    // Kept so create, the preference helpers and the background engine still have a Context when
    // no activity is attached.
    applicationContext = flutterPluginBinding.applicationContext
  }

  override fun onAttachedToActivity(@NonNull binding: ActivityPluginBinding) {
    this.activity = binding.activity
    binding.addRequestPermissionsResultListener(this)

    // An attached activity means the UI engine is running, so any background engine started by
    // onDetachedFromActivity is destroyed here.
    stopFlutterNativeView()
  }

  /**
   * Configuration changes take neither path, so the background engine is neither started nor
   * stopped while the activity is recreated.
   */
  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun onDetachedFromActivity() {
    // Starts the background engine only if a callback handle was stored earlier; otherwise nothing
    // runs after the activity leaves.
    startFlutterNativeView()
  }

  //endregion

  private fun setCustomNotification(@NonNull call: MethodCall){
    Log.d("library", "set custom notification")
    val gson = Gson()
    var sharedPrefs= applicationContext.getSharedPreferences(
            SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    // The argument is turned into text with toString and parsed as JSON into
    // AndroidCustomNotification, so Dart must send a JSON string with matching field names.
    val notificationData = gson.fromJson(call.arguments.toString(), AndroidCustomNotification::class.java)
    // Defaults apply when a field is empty: ongoing, channel "findair", minimum priority and the
    // launcher icon.
    val notificationBuilder = NotificationCompat.Builder(applicationContext)
      .setOngoing(true)
      .setChannelId("findair")
      .setShowWhen(notificationData.showTime)
      .setSmallIcon(R.mipmap.ic_launcher)
      .setAutoCancel(true)
      .setPriority(NotificationCompat.PRIORITY_MIN)

    // An empty string keeps the default; a non-empty value is both saved and applied. For example,
    // icon "" keeps ic_launcher, while "bell" is stored and resolved via getDrawableResourceId.
    if(notificationData.icon != ""){
      sharedPrefs.edit().putString(KEY_CALLBACK_CUSTOM_NOTIFICATION_ICON,notificationData.icon).apply()
      notificationBuilder.setSmallIcon(getDrawableResourceId(applicationContext,notificationData.icon))
    }
    if(notificationData.contentText != ""){
      sharedPrefs.edit().putString(KEY_CALLBACK_CUSTOM_NOTIFICATION_TEXT,notificationData.contentText).apply()
      notificationBuilder.setContentText(notificationData.contentText)
    }
    if(notificationData.contentTitle != ""){
      sharedPrefs.edit().putString(KEY_CALLBACK_CUSTOM_NOTIFICATION_TITLE,notificationData.contentTitle).apply()
      notificationBuilder.setContentTitle(notificationData.contentTitle)
    }

    // The built notification is passed to the SDK, so this needs CREATE to have run first.
    findAirSDK.setCustomNotification(notificationBuilder.build())
  }

  /**
   * Looks the name up among drawable resources of the app package; getIdentifier returns 0 when no
   * drawable of that name exists.
   */
  private fun getDrawableResourceId(context: Context, drawableName: String): Int =
    context.resources.getIdentifier(drawableName, "drawable", context.packageName)

  private fun sendToBackground(@NonNull call: MethodCall, @NonNull result: Result){
    Log.d("library", "send to background")
    // With true, the whole task moves to the back, not only when this activity is the task root;
    // the activity stays alive.
    activity.moveTaskToBack(true)
    result.success(null)
  }

  private fun create(@NonNull call: MethodCall, @NonNull result: Result) {
    var context: Context = applicationContext
    // Uses the activity as the SDK's context when one is attached and falls back to the
    // application context otherwise.
    if (this::activity.isInitialized) {
      context = activity
    }
    Log.d("findairone", "creating findair")
    // Each listener wraps this plugin so SDK callbacks reach the stream handlers; calling CREATE
    // again replaces the SDK instance and its listeners.
    findAirSDK = FindAirSDKBuilder(context)
      .setUsagesListener(BlePluginUsagesListener(this))
      .setDevListener(BlePluginDevicesListener(this))
      .setPhoneStateListener(BlePluginPhoneStateListener(this))
      .build()
    Log.d("findairone", "findair created")
    result.success(null)
  }

  private fun onSetRawCallback(@NonNull call: MethodCall, @NonNull result: Result) {
    Log.d("library","setting raw callback")
    // The argument must arrive as a Long; any other type makes the cast throw ClassCastException
    // before anything is stored.
    val callbackNumber = call.arguments as Long
    Log.d("findairone", "setting raw callback + long: $callbackNumber")
    // startFlutterNativeView reads this handle later, once the activity detaches.
    setCallbackRawHandle(callbackNumber)
    result.success(null)
  }

  private fun initialize() {
    // Kept separate from create, so INITIALIZE must follow CREATE.
    findAirSDK.init()
  }

  private fun checkLocationPermission(){
    val permissionsManager = PermissionManager()
    // Request code 0 matches the only branch in onRequestPermissionsResult, so each of these
    // dialogs triggers a phone-state check when it closes.
    permissionsManager.requestLocationPermission(activity, 0)
  }

  private fun requestForegroundLocationPermission(){
    val permissionsManager = PermissionManager()
    permissionsManager.requestForegroundLocation(activity, 0)
  }

  private fun requestBackgroundLocationPermission(){
    val permissionsManager = PermissionManager()
    permissionsManager.requestBackgroundLocation(activity, 0)
  }

  private fun enableLocation() {
    Utils.checkLocationAvailability(activity)
  }

  private fun startDeviceScan() {
    // onMethodCall replies as soon as the scan starts; the device lists then flow to Dart through
    // scanningStreamHandler, and a null list is dropped.
    findAirSDK.scanAndConnectWithCallback(object : FindAirSDK.FindAirDevicesStateListener {
      override fun onChange(deviceList: List<FindAirDevice>?) {
        deviceList?.let {
          scanningStreamHandler.onScanResult(it)
        }
      }
    })
  }

  private fun getHistoryForDevice(call: MethodCall, @NonNull result: Result){
    // The Result is handed to the callback, which replies later; the call's arguments are not
    // read.
    findAirSDK.getUsagesHistory(BlePluginHistoryCallback(this, result))
  }

  private fun getTerms(call: MethodCall, @NonNull result: Result){
    val macAddress = call.arguments
    // The MAC address is the raw argument converted with toString, so a null argument becomes the
    // string "null".
    findAirSDK.getResearchInformationWithMac(macAddress.toString(), BlePluginTermsCallback(this, result))
  }

  private fun scanAndConnect() {
    findAirSDK.scanAndConnectToNearbyDevice()
  }

  private fun connect(call: MethodCall, @NonNull result: Result) {
    val macAddress = call.arguments
    // The reply is sent right after connect is issued, not once the device is connected.
    findAirSDK.connect(macAddress.toString())
    result.success(null)
  }

  private fun reconnectToDevices() {
    findAirSDK.reconnectToDevices()
  }

  private fun stopScan() {
    findAirSDK.stopScan()
  }

  private fun getDevicesState(@NonNull result: Result) {
    val deviceStates = findAirSDK.getCurrentDeviceStates()
    // Device states go back as a JSON string, which Dart must decode itself.
    result.success(Gson().toJson(deviceStates))
  }

  private fun getPhoneState(@NonNull result: Result) {
    val phoneState = findAirSDK.checkPhoneState()
    result.success(Gson().toJson(phoneState))
  }

  override fun onRequestPermissionsResult(
          requestCode: Int,
          permissions: Array<out String>?,
          grantResults: IntArray?
  ): Boolean {
    // Only request code 0, used by the three permission helpers, is handled; both paths return
    // false, so the event is not marked as consumed.
    when (requestCode) {
      0 -> {
        Log.d("findairone", "Checking phone state")
        // Re-reads the phone state after the permission dialog; the returned value is ignored
        // here.
        findAirSDK.checkPhoneState()
        return false
      }
    }
    return false
  }

  /**
   * Most branches reply success at once after starting work. CONNECT, CREATE, SET_RAW_CALLBACK and
   * SEND_TO_BACKGROUND reply inside their helpers, history and terms reply later through
   * callbacks, and unknown names get notImplemented.
   */
  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when(call.method){
      CONNECT -> connect(call, result)
      GET_DEVICES_STATE -> getDevicesState(result)
      GET_PHONE_STATE -> getPhoneState(result)
      CHECK_LOCATION_PERMISSION -> { checkLocationPermission(); result.success(null) }
      REQUEST_FOREGROUND_LOCATION_PERMISSION -> { requestForegroundLocationPermission(); result.success(null) }
      REQUEST_BACKGROUND_LOCATION_PERMISSION -> { requestBackgroundLocationPermission(); result.success(null) }
      SEARCH_FOR_DEVICE -> { startDeviceScan(); result.success(null) }
      SCAN_AND_CONNECT -> { scanAndConnect(); result.success(null) }
      STOP_SCAN -> { stopScan(); result.success(null) }
      CREATE -> create(call, result)
      INITIALIZE -> { initialize(); result.success(null) }
      RECONNECT_TO_DEVICES -> { reconnectToDevices(); result.success(null) }
      GET_HISTORY_FOR_DEVICE -> getHistoryForDevice(call, result)
      SET_RAW_CALLBACK -> onSetRawCallback(call, result)
      GET_TERMS -> getTerms(call, result)
      ANDROID_NOTIFICATION -> { setCustomNotification(call); result.success(null) }
      SEND_TO_BACKGROUND -> sendToBackground(call, result)
      ENABLE_LOCATION -> { enableLocation(); result.success(null) }
      ANDROID_TURN_ON_BLUETOOTH -> { turnOnBluetooth(); result.success(null) }
      else -> result.notImplemented()
    }
  }

  private fun startFlutterNativeView() {
    Log.d("BackgroundService", "Got flutter native view")
    // Returns early when an engine already runs, so repeated detaches never start a second one.
    if (flutterEngine != null) {
      return
    }
    Log.d("BackgroundService", "Starting FlutterEngine")

    // Without a stored handle, no engine is created and flutterEngine stays null.
    val callbackHandle = getCallbackRawHandle()
    callbackHandle?.let {
      val flutterEngine = FlutterEngine(applicationContext)
      // Resolves the raw handle to the Dart function to run; the app bundle path tells the
      // executor where the compiled Dart code lives.
      val callback = FlutterCallbackInformation.lookupCallbackInformation(it)
      flutterEngine.dartExecutor.executeDartCallback(
        DartCallback(
          applicationContext.assets,
          FlutterMain.findAppBundlePath(),
          callback
        )
      )
      // Stored so the guard above and stopFlutterNativeView can see this engine.
      this.flutterEngine = flutterEngine
    }
  }

  private fun turnOnBluetooth(){
    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    // enable() is only called when the adapter is off, and it switches Bluetooth on without
    // showing the user a dialog.
    if (!bluetoothAdapter.isEnabled) {
      bluetoothAdapter.enable()
    }
  }

  private fun stopFlutterNativeView() {
    Log.d("BackgroundService", "Stopping FlutterEngine")
    // Does nothing when no engine is running; setting the field to null lets the next detach start
    // a fresh engine.
    flutterEngine?.destroy()
    flutterEngine = null
  }

  private fun getCallbackRawHandle(): Long? {
    val handle = applicationContext.getSharedPreferences(
            SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getLong(KEY_CALLBACK_RAW_HANDLE, -1L)
    // -1 marks "never set". A stored 12345 comes back as 12345, while a missing key yields null,
    // so startFlutterNativeView skips engine creation.
    return if (handle != -1L) handle else null
  }

  /**
   * apply() writes asynchronously, but later reads in this process see the new value at once.
   */
  private fun setCallbackRawHandle(handle: Long) {
    applicationContext.getSharedPreferences(
            SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_CALLBACK_RAW_HANDLE, handle)
            .apply()
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the method handler is cleared; the event channels keep their stream handlers.
    channel.setMethodCallHandler(null)
  }
}
