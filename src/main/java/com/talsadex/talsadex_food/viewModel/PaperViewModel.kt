package com.talsadex.talsadex_food.viewModel

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel

import com.talsadex.talsadex_food.ui.print.configurations.PrintArea

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class PaperViewModel(application: Application) : AndroidViewModel(application) {

    private val sharedPreferences = application.getSharedPreferences("printer_settings", Context.MODE_PRIVATE)

    // 🔹 Mapa reactivo por área
    private val areaWidths = mutableStateMapOf<Int, PaperWidth>()

    // 🔸 Estados individuales para cada impresora
    private val _generalPaperWidth = mutableStateOf(PaperWidth.WIDTH_80MM)
    val generalPaperWidth: State<PaperWidth> = _generalPaperWidth
    
    private val _cajaPaperWidth = mutableStateOf(PaperWidth.WIDTH_57MM)
    val cajaPaperWidth: State<PaperWidth> = _cajaPaperWidth
    
    private val _cocinaPaperWidth = mutableStateOf(PaperWidth.WIDTH_57MM)
    val cocinaPaperWidth: State<PaperWidth> = _cocinaPaperWidth
    
    private val _barraPaperWidth = mutableStateOf(PaperWidth.WIDTH_57MM)
    val barraPaperWidth: State<PaperWidth> = _barraPaperWidth

    /**
     * Initialised from the global "paper_width" preference, which is separate from the per-area
     * and per-PrintArea keys.
     */
    private val _paperWidth = MutableStateFlow(loadSavedPaperWidth())
    val paperWidth = _paperWidth.asStateFlow()

    init {
        loadAllSettings()
    }




    /**
     * On a cache miss this reads the stored value, defaulting to the general width, and caches it,
     * so later saves elsewhere are not reread.
     */
    fun getPaperWidthForAreaId(areaId: Int): PaperWidth {
        return areaWidths.getOrPut(areaId) {
            loadSavedPaperWidthForArea(areaId, loadSavedPaperWidth()) // default si no hay guardado
        }
    }

    // 🔹 Setter para guardar configuración de impresora (por área)
    fun setPaperWidthForArea(areaId: Int, width: PaperWidth) {
        // The cache is updated first so readers of areaWidths see the new value at once; apply()
        // writes to disk asynchronously.
        areaWidths[areaId] = width
        savePaperWidthForArea(areaId, width)

    }

    // 🔹 Cargar desde SharedPreferences por areaId
    private fun loadSavedPaperWidthForArea(areaId: Int, default: PaperWidth): PaperWidth {
        // Area 3 is stored under the key "paper_width_area_3".
        val key = getPreferenceKeyForArea(areaId)
        val savedKey = sharedPreferences.getString(key, default.key)
        // An unknown stored string falls back to 80mm through fromKey, not to the default passed
        // in.
        return PaperWidth.fromKey(savedKey ?: default.key)
    }

    // 🔹 Guardar en SharedPreferences por areaId
    private fun savePaperWidthForArea(areaId: Int, width: PaperWidth) {
        val key = getPreferenceKeyForArea(areaId)
        Log.d("PaperViewModel", "💾 GUARDANDO - Clave: '$key', Valor: '${width.key}' para área: $areaId")
        sharedPreferences.edit().putString(key, width.key).apply()
        Log.d("PaperViewModel", "Configuración guardada para area $areaId: ${width.displayName}")
    }

    // 🔹 Clave dinámica por área
    private fun getPreferenceKeyForArea(areaId: Int): String {
        return "paper_width_area_$areaId"
    }

    // 🔹 Cargar todos los tamaños guardados de las áreas indicadas
    fun loadWidthsForAreaIds(areaIds: List<Int>) {
        // Both paths default to the general "paper_width" (80mm if unset), as
        // PrintHelper.getSavedPaperWidth does, so a never-saved area shows the width it prints at.
        areaIds.forEach { id ->
            areaWidths[id] = loadSavedPaperWidthForArea(id, loadSavedPaperWidth())
        }
    }

    // 🔹 ✅ Obtener todos los widths cargados
    val allAreaWidths: Map<Int, PaperWidth>
        get() = areaWidths.toMap()

    private fun loadAllSettings() {
        _generalPaperWidth.value = loadSavedPaperWidth(PrintArea.GENERAL, PaperWidth.WIDTH_80MM)

    }

    fun setGeneralPaperWidth(paperWidth: PaperWidth) {
        _generalPaperWidth.value = paperWidth
        savePaperWidth(PrintArea.GENERAL, paperWidth)
    }



    // Obtener tamaño de papel por área
    fun getPaperWidthForArea(area: PrintArea): PaperWidth {
        // Exhaustive over PrintArea; adding an enum value requires a branch here.
        return when (area) {
            PrintArea.GENERAL -> _generalPaperWidth.value
        }
    }

    // Cargar configuración guardada
    private fun loadSavedPaperWidth(area: PrintArea, default: PaperWidth): PaperWidth {
        val key = getPreferenceKey(area)
        val savedKey = sharedPreferences.getString(key, default.key)
        return PaperWidth.fromKey(savedKey ?: default.key)
    }

    // Guardar configuración
    private fun savePaperWidth(area: PrintArea, width: PaperWidth) {
        val key = getPreferenceKey(area)
        val value = width.key
        sharedPreferences.edit().putString(key, value).apply()
        Log.d("PaperViewModel", 
            "💾 GUARDANDO - Clave: '$key', Valor: '$value' para área: ${area.name}")
    }

    /**
     * GENERAL is stored under "paper_width_GENERAL", so renaming the enum constant orphans the
     * saved value.
     */
    private fun getPreferenceKey(area: PrintArea): String {
        return "paper_width_${area.name}"
    }




    /**
     * A missing key yields 80mm; any unrecognised stored string also maps to 80mm.
     */
    private fun loadSavedPaperWidth(): PaperWidth {
        val savedKey = sharedPreferences.getString(PAPER_WIDTH_KEY, PaperWidth.WIDTH_80MM.key)
        return PaperWidth.fromKey(savedKey ?: PaperWidth.WIDTH_80MM.key)
    }

    fun setPaperWidth(width: PaperWidth) {
        _paperWidth.value = width
        sharedPreferences.edit().putString(PAPER_WIDTH_KEY, width.key).apply()
        Log.d("PaperViewModel", "Tamaño de papel guardado correctamente xd: ${width.displayName}")
    }

    fun getCurrentPaperWidth(): PaperWidth {
        return _paperWidth.value
    }

    companion object {
        private const val PAPER_WIDTH_KEY = "paper_width"
    }

}
