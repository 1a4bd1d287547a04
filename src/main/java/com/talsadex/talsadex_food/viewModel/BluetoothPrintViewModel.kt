package com.talsadex.talsadex_food.viewModel

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.ui.print.pdf.PdfPrintHelper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BluetoothPrintViewModel(
    private val context: Context
) : ViewModel() {

    private val sharedPreferences = context.getSharedPreferences("printer_settings", Context.MODE_PRIVATE)

    companion object {
        private const val PAPER_WIDTH_KEY = "paper_width"
        private const val SELECTED_DEVICE_ADDRESS_KEY = "selected_device_address"
        private const val SELECTED_DEVICE_NAME_KEY = "selected_device_name"
        private const val IS_CONNECTED_KEY = "is_connected"
    }

    fun saveConnectionState(isConnected: Boolean) {
        sharedPreferences.edit()
            .putBoolean(IS_CONNECTED_KEY, isConnected)
            .apply()
    }

    private fun loadConnectionState(): Boolean {
        return sharedPreferences.getBoolean(IS_CONNECTED_KEY, false)
    }

    // Bluetooth APIs
    private val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter

    // StateFlows para la UI
    private val _isBluetoothEnabled = MutableStateFlow(false)
    val isBluetoothEnabled: StateFlow<Boolean> = _isBluetoothEnabled.asStateFlow()

    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    private val _availableDevices = MutableStateFlow<List<PrinterDevice>>(emptyList())
    val availableDevices: StateFlow<List<PrinterDevice>> = _availableDevices.asStateFlow()

    private val _selectedDevice = MutableStateFlow<PrinterDevice?>(null)
    val selectedDevice: StateFlow<PrinterDevice?> = _selectedDevice.asStateFlow()

    private val _connectionStatus = MutableStateFlow("")
    val connectionStatus: StateFlow<String> = _connectionStatus.asStateFlow()

    private val _permissionStatus = MutableStateFlow("")
    val permissionStatus: StateFlow<String> = _permissionStatus.asStateFlow()

    private val _permissionsGranted = MutableStateFlow(false)
    val permissionsGranted: StateFlow<Boolean> = _permissionsGranted.asStateFlow()

    // UUID para impresoras térmicas classic Bluetooth
    private val PRINTER_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    private var bluetoothSocket: BluetoothSocket? = null
    private val connectMutex = Mutex()
    private val rawDataDispatcher = Dispatchers.IO.limitedParallelism(1)

    // Variables para el diálogo de reconexión
    private val _showReconnectDialog = MutableStateFlow(false)
    val showReconnectDialog: StateFlow<Boolean> = _showReconnectDialog.asStateFlow()

    private val _reconnectCancelled = MutableStateFlow(false)
    val reconnectCancelled: StateFlow<Boolean> = _reconnectCancelled.asStateFlow()

    // StateFlow para el ancho de papel, con el valor inicial cargado
    private val _paperWidth = MutableStateFlow(loadSavedPaperWidth())
    val paperWidth: StateFlow<PaperWidth> = _paperWidth.asStateFlow()

    private fun loadSavedPaperWidth(): PaperWidth {
        val savedWidth = sharedPreferences.getString(PAPER_WIDTH_KEY, PaperWidth.WIDTH_80MM.key)
        return PaperWidth.fromKey(savedWidth ?: PaperWidth.WIDTH_80MM.key)
    }

    fun setPaperWidth(width: PaperWidth) {
        _paperWidth.value = width

        // Guardar en SharedPreferences
        sharedPreferences.edit()
            .putString(PAPER_WIDTH_KEY, width.key)
            .apply()

        setConnectionStatus("Ancho de papel configurado: ${width.displayName}")
    }

    private fun saveSelectedDevice(device: PrinterDevice?) {
        val editor = sharedPreferences.edit()
        if (device != null) {
            editor.putString(SELECTED_DEVICE_ADDRESS_KEY, device.address)
            editor.putString(SELECTED_DEVICE_NAME_KEY, device.name)
        } else {
            editor.remove(SELECTED_DEVICE_ADDRESS_KEY)
            editor.remove(SELECTED_DEVICE_NAME_KEY)
        }
        editor.apply()
    }


    private fun loadSavedSelectedDevice() {
        val savedAddress = sharedPreferences.getString(SELECTED_DEVICE_ADDRESS_KEY, null)
        val savedName = sharedPreferences.getString(SELECTED_DEVICE_NAME_KEY, null)

        if (savedAddress != null && savedName != null) {
            // Buscar el dispositivo en la lista de dispositivos disponibles
            val savedDevice = _availableDevices.value.find { it.address == savedAddress }
            if (savedDevice != null) {
                _selectedDevice.value = savedDevice
                setConnectionStatus("Dispositivo previamente seleccionado: $savedName")
            }
        }
    }

    // Borrar todas las configuraciones guardadas
    fun resetSettings() {
        sharedPreferences.edit()
            .clear()
            .apply()

        _paperWidth.value = PaperWidth.WIDTH_80MM
        _selectedDevice.value = null

        setConnectionStatus("Configuraciones restablecidas")
    }

    // Resumen de las configuraciones actuales
    fun getSavedSettings(): String {
        val width = _paperWidth.value.displayName
        val device = _selectedDevice.value?.name ?: "Ninguno"

        return "Ancho: $width | Dispositivo: $device"
    }
    // Receptor para eventos de Bluetooth
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!hasBluetoothPermissions()) return

            try {
                when (intent.action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                        device?.let { addDiscoveredDevice(it) }
                    }
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        _isScanning.value = false
                        setConnectionStatus("Búsqueda completada")
                        loadSavedSelectedDevice()
                    }
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                        _isBluetoothEnabled.value = state == BluetoothAdapter.STATE_ON
                    }
                }
            } catch (e: SecurityException) {
                setPermissionStatus("Error de permisos: ${e.message}")
            }
        }
    }

    init {
        checkBluetoothState()
        registerBluetoothReceiver()
        loadPairedDevices()
        loadSavedSelectedDevice()
        viewModelScope.launch {
            delay(1500)
            if(loadConnectionState()) {
                tryAutoReconnect()
            }
            startConnectionMonitor()
        }
    }

    private fun startConnectionMonitor() {
        viewModelScope.launch(Dispatchers.IO) {
            //delay inicial
            delay(10000)
            while(true) {
                // Verificar si el socket sigue conectado
                if (loadConnectionState() == true && _selectedDevice.value != null && (bluetoothSocket == null || bluetoothSocket?.isConnected != true)) {
                    setConnectionStatus("Conexión perdida, intentando reconectar...")
                    tryAutoReconnect()
                }
                delay(10000)
            }
        }
    }

    fun selectDevice(device: PrinterDevice) {
        _selectedDevice.value = device
        saveSelectedDevice(device)
        setConnectionStatus("Dispositivo seleccionado: ${device.name}")
    }
    private fun updateDeviceConnectionStatus(device: PrinterDevice, isConnected: Boolean) {
        // Actualizar el estado en la lista de dispositivos disponibles
        val updatedDevices = _availableDevices.value.map {
            if (it.address == device.address) {
                it.copy(isConnected = isConnected)
            } else {
                // Si conectamos este dispositivo, desconectamos los otros
                it.copy(isConnected = false)
            }
        }
        _availableDevices.value = updatedDevices

        // Actualizar también en _selectedDevice si hay cambios
        if (isConnected) {

            val connectedDevice = device.copy(isConnected = true)
            _selectedDevice.value = connectedDevice
            saveSelectedDevice(connectedDevice)
        } else if (_selectedDevice.value?.address == device.address) {

            val disconnectedDevice = device.copy(isConnected = false)
            _selectedDevice.value = disconnectedDevice
            saveSelectedDevice(disconnectedDevice)
        }
    }

    private fun hasBluetoothPermissions(): Boolean {
        if (!_permissionsGranted.value) return false

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        } else {
            ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun onPermissionsGranted() {
        _permissionsGranted.value = true
        setPermissionStatus("")
        checkBluetoothState()
        loadPairedDevices()
    }

    fun onPermissionsDenied() {
        _permissionsGranted.value = false
        setPermissionStatus("Se requieren permisos de Bluetooth para usar esta funcionalidad")
    }

    private fun checkBluetoothState() {
        if (!hasBluetoothPermissions()) {
            setPermissionStatus("Permisos de Bluetooth requeridos")
            _isBluetoothEnabled.value = false
            return
        }

        try {
            _isBluetoothEnabled.value = bluetoothAdapter?.isEnabled == true
        } catch (e: SecurityException) {
            setPermissionStatus("No se pueden verificar permisos de Bluetooth")
            _isBluetoothEnabled.value = false
        }
    }

    private fun registerBluetoothReceiver() {
        try {
            val filter = IntentFilter().apply {
                addAction(BluetoothDevice.ACTION_FOUND)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            }
            context.registerReceiver(bluetoothReceiver, filter)
        } catch (e: Exception) {
            setPermissionStatus("Error al registrar receptor Bluetooth")
        }
    }

    @SuppressLint("MissingPermission")
    private fun loadPairedDevices() {
        if (!hasBluetoothPermissions()) {
            setPermissionStatus("Permisos requeridos para cargar dispositivos emparejados")
            return
        }

        try {
            bluetoothAdapter?.bondedDevices?.let { bondedDevices ->
                val pairedDevices = bondedDevices.mapNotNull { device ->
                    try {
                        val deviceName = device.name ?: "Dispositivo desconocido"
                        if (isPrinterDevice(deviceName)) {
                            PrinterDevice(
                                name = deviceName,
                                address = device.address,
                                isPaired = true,
                                bluetoothDevice = device
                            )
                        } else null
                    } catch (e: SecurityException) {
                        null
                    }
                }
                _availableDevices.value = pairedDevices
                loadSavedSelectedDevice()
            }
        } catch (e: SecurityException) {
            setPermissionStatus("Error de permisos al cargar dispositivos: ${e.message}")
        }
    }

    @SuppressLint("MissingPermission")
    fun enableBluetooth() {
        if (!hasBluetoothPermissions()) {
            setPermissionStatus("Permisos de Bluetooth requeridos para activar")
            return
        }

        try {
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(enableBtIntent)
                setConnectionStatus("Solicitando activación de Bluetooth...")
            } else {
                _isBluetoothEnabled.value = true
                setConnectionStatus("Bluetooth ya está activado")
            }
        } catch (e: SecurityException) {
            setPermissionStatus("Error de permisos al activar Bluetooth: ${e.message}")
        } catch (e: Exception) {
            setConnectionStatus("Error al activar Bluetooth: ${e.message}")
        }
    }

    @SuppressLint("MissingPermission")
    fun startDiscovery() {
        if (!hasBluetoothPermissions()) {
            setPermissionStatus("Permisos de Bluetooth requeridos para buscar dispositivos")
            return
        }

        try {
            if (bluetoothAdapter?.isDiscovering == true) {
                bluetoothAdapter.cancelDiscovery()
            }

            _isScanning.value = true
            setConnectionStatus("Buscando dispositivos...")
            setPermissionStatus("")

            val discoveryStarted = bluetoothAdapter?.startDiscovery() ?: false
            if (discoveryStarted) {
                setConnectionStatus("Búsqueda iniciada correctamente")
            } else {
                _isScanning.value = false
                setConnectionStatus("Error al iniciar búsqueda")
            }
        } catch (e: SecurityException) {
            _isScanning.value = false
            setPermissionStatus("Error de permisos al buscar: ${e.message}")
        }
    }

    @SuppressLint("MissingPermission")
    fun stopDiscovery() {
        if (!hasBluetoothPermissions()) {
            setPermissionStatus("Permisos requeridos para detener búsqueda")
            return
        }

        try {
            bluetoothAdapter?.cancelDiscovery()
            _isScanning.value = false
            setConnectionStatus("Búsqueda detenida")
        } catch (e: SecurityException) {
            setPermissionStatus("Error de permisos al detener búsqueda: ${e.message}")
        }
    }

    private fun addDiscoveredDevice(device: BluetoothDevice) {
        if (!hasBluetoothPermissions()) return

        try {
            val deviceName = device.name ?: "Dispositivo desconocido"
            if (isPrinterDevice(deviceName)) {
                val printerDevice = PrinterDevice(
                    name = deviceName,
                    address = device.address,
                    isPaired = device.bondState == BluetoothDevice.BOND_BONDED,
                    bluetoothDevice = device
                )

                val currentDevices = _availableDevices.value.toMutableList()
                if (currentDevices.none { it.address == device.address }) {
                    currentDevices.add(printerDevice)
                    _availableDevices.value = currentDevices
                    setConnectionStatus("Dispositivo encontrado: $deviceName")
                }
            }
        } catch (e: SecurityException) {
            setPermissionStatus("Error de permisos al procesar dispositivo: ${e.message}")
        }
    }

    private fun isPrinterDevice(deviceName: String): Boolean {
        val printerKeywords = listOf("printer", "impresora", "pos", "thermal", "receipt", "epson", "star", "citizen", "bixolon", "zebra", "")
        return printerKeywords.any { deviceName.lowercase().contains(it) }
    }


    fun printPdfContent(pdfFilePath: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val paperWidthForHelper = when (paperWidth.value) {
                    PaperWidth.WIDTH_80MM -> PdfPrintHelper.PaperWidth.WIDTH_80MM
                    PaperWidth.WIDTH_57MM -> PdfPrintHelper.PaperWidth.WIDTH_57MM
                }

                val printDataList = PdfPrintHelper.generatePrintDataFromPdf(pdfFilePath, paperWidthForHelper)

                for (printData in printDataList) {
                    printRawData(printData)
                }



                printRawData(PdfPrintHelper.getPaperFeedCommands(5))
                printRawData(PdfPrintHelper.getCutCommand())

            } catch (e: Exception) {
                setConnectionStatus("Error: ${e.message}")
            }
        }
    }

    @Throws(IOException::class)
    fun printTextContent(text: String, size: Int = 1, center: Boolean = false) {
        val printData = ByteArrayOutputStream()

        printData.write(byteArrayOf(0x1B, 0x40))

        // Tamaño de texto
        printData.write(if (size == 2) byteArrayOf(0x1D, 0x21, 0x11) else byteArrayOf(0x1D, 0x21, 0x00))

        // Alineación centrada
        printData.write(if (center) byteArrayOf(0x1B, 0x61, 0x01) else byteArrayOf(0x1B, 0x61, 0x00))

        // Texto principal
        printData.write(text.toByteArray())

        printData.write(byteArrayOf(0x0A))

        printRawData(printData.toByteArray())
    }

    fun printTestTicket() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                printTextContent("=== TICKET DE PRUEBA ===", size = 2, center = true)
                printTextContent("Fecha: ${Date()}")
                printTextContent("----------------------------")
                printTextContent("Producto 1      $10.00")
                printTextContent("Producto 2      $15.50")
                printTextContent("----------------------------")
                printTextContent("TOTAL:          $25.50", size = 1, center = false)
                printTextContent("============================")
                printTextContent("¡Gracias por su compra!", size = 1, center = true)

                printRawData(byteArrayOf(0x1B, 0x64, 0x03))
                printRawData(byteArrayOf(0x1D, 0x56, 0x42, 0x00))

                setConnectionStatus("Ticket de prueba impreso")

            } catch (e: Exception) {
                setConnectionStatus("Error: ${e.message}")
            }
        }
    }

    fun printRawData(data: ByteArray) {
        // One write at a time, in call order, so the chunks and the cut reach the printer as sent.
        viewModelScope.launch(rawDataDispatcher) {
            try {
                bluetoothSocket?.outputStream?.apply {
                    write(data)
                    flush()
                }
                setConnectionStatus("Datos RAW enviados")
            } catch (e: IOException) {
                setConnectionStatus("Error RAW: ${e.message}")
            }
        }
    }


    @SuppressLint("MissingPermission")
    fun connectToDevice(device: PrinterDevice): Job? {
        // Verificación de permisos primero
        if (!hasBluetoothPermissions()) {
            setPermissionStatus("Permisos de Bluetooth requeridos para conectar")
            return null
        }

        // One connect at a time: a new attempt waits until the pending one has finished with the
        // socket, so no two threads close or replace it at once.
        val job = viewModelScope.launch(Dispatchers.IO) {
            connectMutex.withLock {
                try {
                    setConnectionStatus("Conectando a ${device.name}...")

                    // Obtener dispositivo Bluetooth
                    val bluetoothDevice = device.bluetoothDevice ?: return@launch

                    // Cancelar búsqueda de dispositivos si está activa
                    try {
                        bluetoothAdapter?.cancelDiscovery()
                    } catch (e: SecurityException) {
                        Log.e("Bluetooth", "Error al cancelar discovery: ${e.message}")
                    }

                    // Intentar conexión
                    try {
                        // Cerrar socket existente
                        bluetoothSocket?.close()

                        bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(PRINTER_UUID)

                        // Conectar
                        withContext(Dispatchers.IO) {
                            bluetoothSocket?.connect()
                        }

                        // Verificar si la conexión fue exitosa
                        if (bluetoothSocket?.isConnected == true) {
                            // Actualizar estado del dispositivo
                            updateDeviceConnectionStatus(device, true)
                            saveConnectionState(true) // Guardar el estado de conexión
                            setConnectionStatus("Conectado exitosamente a ${device.name}")
                        } else {
                            setConnectionStatus("Error: No se pudo establecer conexión")
                            updateDeviceConnectionStatus(device, false)
                            saveConnectionState(false) // Guardar el estado de conexión
                        }

                    } catch (e: IOException) {
                        // Error de conexión específico
                        Log.e("Bluetooth", "Error de E/S: ${e.message}")
                        setConnectionStatus("Error de conexión: ${e.message}")
                        updateDeviceConnectionStatus(device, false)
                        saveConnectionState(false)

                    } catch (e: SecurityException) {
                        // Error de permisos en tiempo de ejecución
                        Log.e("Bluetooth", "Error de permisos: ${e.message}")
                        setPermissionStatus("Error de permisos: ${e.message}")
                        updateDeviceConnectionStatus(device, false)
                        saveConnectionState(false)

                    } catch (e: Exception) {
                        // Capturar cualquier otra excepción no prevista
                        Log.e("Bluetooth", "Error inesperado: ${e.message}")
                        setConnectionStatus("Error: ${e.message}")
                        updateDeviceConnectionStatus(device, false)
                        saveConnectionState(false)
                    }

                } catch (e: Exception) {
                    // Capturar cualquier error general para evitar crashes
                    Log.e("Bluetooth", "Error general: ${e.message}")
                    setConnectionStatus("Error crítico: ${e.message}")
                    saveConnectionState(false)
                }
            }
        }
        // Si tenemos conexión exitosa, ocultar el diálogo
        if (bluetoothSocket?.isConnected == true) {
            _showReconnectDialog.value = false
        }
        return job
    }

    @SuppressLint("MissingPermission")
    fun disconnectDevice(device: PrinterDevice) {
        try {

            bluetoothSocket?.close()
            bluetoothSocket = null

            // Actualizar el estado del dispositivo
            updateDeviceConnectionStatus(device, false)

            // Actualizar el mensaje de estado
            setConnectionStatus("Desconectado de ${device.name}")

            // Guardar el estado de conexión
            saveConnectionState(false)

        } catch (e: IOException) {
            setConnectionStatus("Error al desconectar: ${e.message}")
        }
    }

    fun tryAutoReconnect() {
        // Verificar condiciones antes de intentar reconectar
        if (!shouldAttemptReconnect()) {
            setConnectionStatus("No se cumplen las condiciones para reconexión automática")
            return
        }

        // Mostrar el diálogo de reconexión
        _showReconnectDialog.value = true
        _reconnectCancelled.value = false

        viewModelScope.launch(Dispatchers.IO) {
            val device = _selectedDevice.value ?: run {
                setConnectionStatus("Error: No hay dispositivo seleccionado para reconectar")
                _showReconnectDialog.value = false
                return@launch
            }

            setConnectionStatus("Iniciando reconexión automática...")

            // Número máximo de intentos
            val maxAttempts = 3
            var attempt = 0
            var reconnected = false

            // Intentar reconectar hasta maxAttempts o hasta que se conecte o se cancele
            while (attempt < maxAttempts && !reconnected && !_reconnectCancelled.value) {
                attempt++
                setConnectionStatus("Intento $attempt de reconexión...")

                try {
                    // Intentar reconectar usando la función existente y esperar a que el intento
                    // termine, para no reemplazar un socket que aún está conectando
                    connectToDevice(device)?.join()

                    // Verificar si se conectó exitosamente
                    reconnected = bluetoothSocket?.isConnected == true

                    if (reconnected) {
                        setConnectionStatus("Reconexión automática exitosa!")
                        _showReconnectDialog.value = false
                        break
                    }
                } catch (e: Exception) {
                    setConnectionStatus("Error en intento $attempt: ${e.message}")
                    // Continuar con el siguiente intento
                }

                // Esperar antes del siguiente intento
                delay(3000)
            }

            // Si llegamos aquí sin conexión, falló la reconexión
            if (!reconnected) {
                setConnectionStatus("No se pudo reconectar después de $maxAttempts intentos")
                saveConnectionState(false) // Actualizar el estado de conexión guardado
            }

            // Ocultar el diálogo
            _showReconnectDialog.value = false
        }
    }

    fun cancelReconnect() {
        _reconnectCancelled.value = true
        _showReconnectDialog.value = false
        setConnectionStatus("Reconexión cancelada")
    }

    // Método para verificar si se debe intentar reconectar
    private fun shouldAttemptReconnect(): Boolean {
        // Obtener el estado guardado
        val savedConnectionState = sharedPreferences.getBoolean(IS_CONNECTED_KEY, false)

        // Verificar si hay permisos, Bluetooth activado y dispositivo seleccionado
        if (!savedConnectionState || !_permissionsGranted.value ||
            !_isBluetoothEnabled.value || _selectedDevice.value == null) {
            return false
        }

        // Verificar si el dispositivo seleccionado está disponible
        val deviceAvailable = _availableDevices.value.any {
            it.address == _selectedDevice.value?.address
        }

        if (!deviceAvailable) {
            setConnectionStatus("Dispositivo guardado no está disponible")
            return false
        }

        return true
    }

    fun checkPermissions(): Boolean {
        val hasPermissions = hasBluetoothPermissions()
        if (!hasPermissions) {
            setPermissionStatus("Se requieren permisos de Bluetooth para continuar")
        } else {
            setPermissionStatus("")
        }
        return hasPermissions
    }

    private fun setConnectionStatus(status: String) {
        _connectionStatus.value = status
    }

    private fun setPermissionStatus(status: String) {
        _permissionStatus.value = status
    }

    override fun onCleared() {
        super.onCleared()
        try {
            context.unregisterReceiver(bluetoothReceiver)
            bluetoothSocket?.close()
        } catch (e: Exception) {
        }
    }
}
