package com.talsadex.talsadex_food.ui.print.Impresoras

import com.google.gson.reflect.TypeToken
import com.talsadex.talsadex_food.repository.printRepository.PrinterRepository

// Tipo exacto para Gson (List<PrinterRepository.PrinterConfig>)
class ImpresorasScanSavedPrintersType : TypeToken<List<PrinterRepository.PrinterConfig>>()
