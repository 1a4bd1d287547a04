// Stand-in for the platform PDF renderer under Robolectric (android.graphics.pdf.PdfRenderer needs the native
// pdfium library, which Robolectric does not have): a Robolectric shadow that reads the page count and the
// first page's MediaBox from the PDF file and renders nothing (the bitmap keeps what the app drew on it).
// Tests that print PDFs list ShadowPdfRenderer and ShadowPdfRendererPage in @Config(shadows = [...]).
package com.talsadex.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject private lateinit var real: PdfRenderer
    private var pageCount = 0
    var width = 0; private set
    var height = 0; private set

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF")) throw java.io.IOException("file not in PDF format or corrupted")
        pageCount = Regex("/Type\\s*/Page(?!s)").findAll(text).count()
        val box = Regex("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").find(text)
        width = box?.let { (it.groupValues[3].toDouble() - it.groupValues[1].toDouble()).toInt() } ?: 612
        height = box?.let { (it.groupValues[4].toDouble() - it.groupValues[2].toDouble()).toInt() } ?: 792
    }

    @Implementation protected fun getPageCount(): Int = pageCount

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, real),
        ClassParameter.from(Int::class.javaPrimitiveType, index)
    )

    @Implementation protected fun close() {}
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var renderer: ShadowPdfRenderer

    @Implementation
    protected fun __constructor__(document: PdfRenderer, index: Int) {
        renderer = org.robolectric.shadow.api.Shadow.extract(document)
    }

    @Implementation protected fun getWidth(): Int = renderer.width
    @Implementation protected fun getHeight(): Int = renderer.height
    @Implementation protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {}
    @Implementation protected fun close() {}
}
