/*
 * Queues print jobs by priority and prints them one at a time, while separate IO coroutines
 * download each job's PDF and convert it to ESC/POS chunks ahead of printing. addToPrintQueue
 * queues the job, starts the background download and conversion, then tries to start printing.
 * ultraCache, keyed by the job's print URL, is the state shared by the background and print
 * coroutines. A lock on the object plus the isPrinting flag keep a single job in flight, and
 * completePrinting clears the flag and pulls the next job.
 */
package com.talsadex.talsadex_food.Printer

import android.util.Log
import com.talsadex.talsadex_food.models.api.PrintJob
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object PrintQueueManager {

    /** Cola de jobs ordenada por prioridad */
    private val queue = PriorityBlockingQueue<PrintJob>(
        10,
        Comparator { o1, o2 -> compareValues(o1.priority, o2.priority) }
    )

    /** Control de jobs activos */
    private val activeJobs = ConcurrentHashMap<String, Boolean>()
    private val jobCounter = AtomicInteger(0)

    @Volatile
    private var isPrinting = false

    /** Cache ultra rápido para PDFs */
    private val pdfCache = ConcurrentHashMap<String, CachedPdf>()
    private const val MAX_CACHE_SIZE = 20
    /**
     * A null escPosData means the PDF is downloaded but not yet converted, and the print step
     * picks its branch on that.
     */
    private data class CachedPdf(
        val data: ByteArray,
        val timestamp: Long,
        val escPosData: List<ByteArray>? = null  // Datos ESC/POS pre-convertidos
    )

    /** Workers separados para máxima velocidad */
    private val downloadWorker = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val conversionWorker = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val printWorker = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Cache ultra optimizado */
    private val ultraCache = ConcurrentHashMap<String, CachedPdf>()
    /**
     * updateCache checks this bound before inserting, but the converted entry written after
     * conversion goes straight into the map.
     */
    private const val ULTRA_CACHE_SIZE = 20

    /**
     * Reading it before it is assigned throws inside the print coroutine, whose catch calls
     * completePrinting(false), so that job is dropped and the queue moves on.
     */
    lateinit var printerManager: PrinterManager

    /** Agregar trabajo ultra-rápido */
    fun addToPrintQueueUltraFast(job: PrintJob) {
        // Behaves exactly like addToPrintQueue.
        addToPrintQueue(job)
    }

    /** Pre-descarga y pre-convierte en paralelo ultra-rápido */
    private fun preDownloadAndConvertUltraFast(job: PrintJob) {
        // This URL is both the download source and the key the print step uses to find cached
        // data.
        val pdfUrl = job.print

        // Verificar si ya está en cache pre-convertido
        ultraCache[pdfUrl]?.let { cached ->
            if (cached.escPosData != null) {
                Log.d("PrintQueueManager", "✅ YA PRE-CONVERTIDO - Job: ${job.orden_id}")
                // Returns only when conversion is already done; an entry holding just raw bytes
                // falls through and is downloaded again.
                return
            }
        }

        // Descargar y convertir en paralelo
        downloadWorker.launch {
            try {
                Log.d("PrintQueueManager", "🚀 DESCARGANDO ULTRA-RÁPIDO - Job: ${job.orden_id}")
                val startTime = System.currentTimeMillis()

                val pdfBytes = PrintHelper.downloadPdfUltraFast(pdfUrl)

                // On null nothing is cached, so the print step takes the download fallback for
                // this URL.
                if (pdfBytes != null) {
                    val downloadTime = System.currentTimeMillis() - startTime
                    Log.d("PrintQueueManager", "✅ DESCARGADO EN ${downloadTime}ms - Job: ${job.orden_id}")

                    // Guardar en cache ultra-rápido
                    updateCache(pdfUrl, pdfBytes)

                    // Pre-convertir a ESC/POS en paralelo
                    preConvertToEscPosUltraFast(job, pdfBytes, pdfUrl)
                }

            } catch (e: Exception) {
                // Failures are only logged; the job stays queued and prints through whichever path
                // the cache allows.
                Log.e("PrintQueueManager", "❌ ERROR descarga ultra-rápida", e)
            }
        }
    }

    private fun updateCache(pdfUrl: String, pdfBytes: ByteArray) {
        // Mantener solo los más recientes
        if (ultraCache.size >= ULTRA_CACHE_SIZE) {
            // With 20 entries, a new URL evicts the one with the smallest timestamp, so the map
            // stays at 20; a URL already present also triggers eviction when full.
            val oldestKey = ultraCache.entries.minByOrNull { it.value.timestamp }?.key
            oldestKey?.let { ultraCache.remove(it) }
        }

        // The new entry has no escPosData, so it replaces any converted entry for this URL until
        // conversion finishes again.
        ultraCache[pdfUrl] = CachedPdf(
            data = pdfBytes,
            timestamp = System.currentTimeMillis()
        )
    }

    /** Pre-conversión ultra-rápida a ESC/POS */
    private fun preConvertToEscPosUltraFast(job: PrintJob, pdfBytes: ByteArray, pdfUrl: String) {
        conversionWorker.launch {
            try {
                Log.d("PrintQueueManager", "🔄 CONVIRTIENDO ULTRA-RÁPIDO - Job: ${job.orden_id}")
                val startTime = System.currentTimeMillis()

                // Convertir a ESC/POS usando PrintHelper
                val tempFile = File.createTempFile("convert_${job.orden_id}_", ".pdf")
                // The temp file exists because the converter takes a path; finally deletes it
                // whether conversion returns or throws.
                val escPosData = try {
                    tempFile.writeBytes(pdfBytes)
                    PrintHelper.generatePrintDataFromPdfUltraFast(tempFile.absolutePath)
                } finally {
                    tempFile.delete()
                }

                val convertTime = System.currentTimeMillis() - startTime
                Log.d("PrintQueueManager", "✅ CONVERTIDO EN ${convertTime}ms - Job: ${job.orden_id}")

                // Guardar datos pre-convertidos en cache
                ultraCache[pdfUrl] = CachedPdf(
                    data = pdfBytes,
                    timestamp = System.currentTimeMillis(),
                    escPosData = escPosData
                )

            } catch (e: Exception) {
                Log.e("PrintQueueManager", "❌ ERROR conversión ultra-rápida", e)
            }
        }
    }

    /** Procesamiento ultra-rápido de la cola */
    private fun processQueueUltraFast() {
        // Check and poll share one lock, so two concurrent callers cannot both see isPrinting
        // false and start two jobs.
        val job = synchronized(this) {
            if (isPrinting || queue.isEmpty()) return

            isPrinting = true
            // poll returns the lowest priority value first, so priorities 3, 1, 2 print as 1, 2,
            // 3.
            queue.poll()
        }

        Log.d("PrintQueueManager", "🎯 PROCESANDO ULTRA-RÁPIDO - Job: ${job.orden_id}")

        printWorker.launch {
            try {
                // The lookup runs when printing starts; if the background download has not
                // finished, there is no entry yet and the fallback branch runs.
                val cached = ultraCache[job.print]

                when {
                    cached?.escPosData != null -> {
                        // ⚡ INSTANTÁNEO: Usar datos ESC/POS ya convertidos
                        Log.d("PrintQueueManager", "⚡ IMPRIMIENDO DESDE CACHE PRE-CONVERTIDO")
                        // true marks the chunks as already ESC/POS; the call below passes raw PDF
                        // bytes with false.
                        printerManager.printUltraFast(job, cached.escPosData, true)
                    }

                    cached != null -> {
                        // 🔄 RÁPIDO: Convertir sobre la marcha
                        Log.d("PrintQueueManager", "🔄 IMPRIMIENDO CON CONVERSIÓN RÁPIDA")
                        printerManager.printUltraFast(job, cached.data, false)
                    }

                    else -> {
                        // ⚠️ FALLBACK: Descargar normal
                        Log.w("PrintQueueManager", "⚠️ DESCARGANDO SOBRE LA MARCHA")
                        // Completion comes from this callback, so return@launch skips the
                        // completePrinting(true) below, which would otherwise run a second time.
                        printerManager.print(job, null) { success ->
                            completePrinting(success)
                        }
                        return@launch
                    }
                }

                // Reached after either cached branch returns, whatever printUltraFast did, so the
                // next job starts from this coroutine.
                completePrinting(true)

            } catch (e: Exception) {
                Log.e("PrintQueueManager", "❌ ERROR procesamiento ultra-rápido", e)
                completePrinting(false)
            }
        }
    }

    private fun completePrinting(success: Boolean) {
        isPrinting = false
        // Starts the next job on the thread that finished the last one; with an empty queue it
        // returns at the check.
        processQueueUltraFast() // Continuar con el siguiente inmediatamente
    }

    private val downloadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val conversionScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val printScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Conversión directa a ESC/POS; devuelve una lista vacía si falla
     */
    private suspend fun convertToEscPosInstantly(pdfData: ByteArray, orderId: Long): List<ByteArray> {
        // The outer catch covers temp file creation and conversion; an empty list stands for
        // failure.
        return try {
            val tempFile = File.createTempFile("instant_${orderId}_", ".pdf")

            try {
                tempFile.writeBytes(pdfData)
                PrintHelper.generatePrintDataFromPdfUltraFast(tempFile.absolutePath)
            } finally {
                tempFile.delete()
            }
        } catch (e: Exception) {
            Log.e("InstantPrint", "❌ Error conversión: ${e.message}")
            emptyList()
        }
    }

    /**
     * Obtención de PDF: cache de 5 minutos o descarga; devuelve un arreglo vacío si falla
     */
    private suspend fun getPdfInstantly(pdfUrl: String, orderId: Long): ByteArray {
        // 1. Verificar cache
        pdfCache[pdfUrl]?.let { cached ->
            val age = System.currentTimeMillis() - cached.timestamp
            // 300_000 ms: an entry 299,999 ms old is returned, while one 300,000 ms or older is
            // downloaded again.
            if (age < 300_000) {
                Log.d("InstantPrint", "📦 PDF desde CACHE - Orden: $orderId")
                return cached.data
            }
        }

        // 2. Descargar
        return try {
            Log.d("InstantPrint", "📥 DESCARGANDO PDF - Orden: $orderId")
            val downloaded = PrintHelper.downloadPdfUltraFast(pdfUrl)
            if (downloaded != null) {
                // updateCache stores the bytes in ultraCache.
                updateCache(pdfUrl, downloaded)
                downloaded
            } else {
                // An empty array stands for failure, both for a null download and for an
                // exception.
                ByteArray(0)
            }
        } catch (e: Exception) {
            Log.e("InstantPrint", "❌ Error descarga PDF: ${e.message}")
            ByteArray(0)
        }
    }

    /** Status mejorado */
    val status: String get() =
        "🖨️ InstantPrint - Activos: ${activeJobs.size} | Cache: ${pdfCache.size}"

    /**
     * The job is queued before the download starts and before the print attempt, so
     * processQueueUltraFast finds it even when the cache is still empty.
     */
    fun addToPrintQueue(job: PrintJob) {
        Log.d("PrintQueueManager", "⚡ AGREGANDO A COLA ULTRA-RÁPIDA - Job: ${job.orden_id}")

        // Agregar inmediatamente a cola
        queue.offer(job)

        // Pre-descargar y pre-convertir en paralelo
        preDownloadAndConvertUltraFast(job)

        // Iniciar procesamiento ultra-rápido
        processQueueUltraFast()
    }

    val activeJobsCount: Int
        get() = activeJobs.size
    /** Estado de la cola ultra-rápida */
    val queueStatus: String get() {
        // Each value is read separately without the lock, so the line is a snapshot that can mix
        // moments.
        val preconverted = ultraCache.values.count { it.escPosData != null }
        return "🖨️ Estado: Imprimiendo: $isPrinting | En cola: ${queue.size} | " +
                "PDFs en cache: ${ultraCache.size} | Pre-convertidos: $preconverted"
    }

    /** Logging del estado y de los jobs en cola */
    fun logCurrentStatus() {
        Log.d("PrintQueueManager", queueStatus)
        // PriorityBlockingQueue iteration is not in priority order, so these indexes do not show
        // print order.
        queue.forEachIndexed { index, job ->
            Log.d("PrintQueueManager", "   ${index + 1}. Job ${job.orden_id} - ${job.printer} (Pri: ${job.priority})")
        }
    }

    /** Limpiar cache */
    fun clearCache() {
        // Only ultraCache is cleared; a conversion still running can write its entry back after
        // this.
        ultraCache.clear()
        Log.d("PrintQueueManager", "🧹 Cache limpiado")
    }
}
