/*
 * Stand-in for com.dantsu.escposprinter.EscPosPrinter (DantSu ESCPOS-ThermalPrinter, published on
 * JitPack only, not on Maven Central). Only what the app calls: printFormattedTextAndCut turns the
 * library's formatted text into ESC/POS bytes and sends them over the connection. One line per
 * "\n"; each "[L]", "[C]" or "[R]" starts a column (several columns share the line width, padded
 * with spaces); inside a column <b>, <u> and <font size='normal|wide|tall|big'> switch styles and
 * <qrcode size='n'>data</qrcode> prints a QR code on its own line. Text is sent in code page
 * Windows-1252 (ESC t 16). The ticket ends with a feed of 3 lines and a partial cut (GS V B 0).
 */
package com.dantsu.escposprinter

import com.dantsu.escposprinter.connection.tcp.TcpConnection
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

class EscPosPrinter(
    private val printerConnection: TcpConnection,
    private val printerDpi: Int,
    private val printerWidthMM: Float,
    private val printerNbrCharactersPerLine: Int
) {
    private val charset: Charset = Charset.forName("windows-1252")

    fun printFormattedTextAndCut(text: String): EscPosPrinter {
        printerConnection.connect()
        printerConnection.write(formattedTextToBytes(text))
        printerConnection.write(byteArrayOf(0x1B, 0x64, 0x03, 0x1D, 0x56, 0x42, 0x00))
        printerConnection.send()
        return this
    }

    private fun formattedTextToBytes(text: String): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x1B, 0x40, 0x1B, 0x74, 0x10))
        for (line in text.split("\n")) writeLine(out, line.trimEnd('\r'))
        return out.toByteArray()
    }

    private class Column(val align: Char, val content: String)

    private fun writeLine(out: ByteArrayOutputStream, line: String) {
        val qr = QRCODE.find(line)
        if (qr != null) {
            val size = Regex("size='?(\\d+)").find(qr.groupValues[1])?.groupValues?.get(1)?.toInt() ?: 20
            writeQrCode(out, qr.groupValues[2], size)
            return
        }
        val columns = ALIGN.findAll(line).map { m ->
            val end = ALIGN.find(line, m.range.last + 1)?.range?.first ?: line.length
            Column(m.groupValues[1][0], line.substring(m.range.last + 1, end))
        }.toList().ifEmpty { listOf(Column('L', line)) }

        val width = printerNbrCharactersPerLine
        columns.forEachIndexed { i, column ->
            val columnWidth = if (i == columns.lastIndex) width - width / columns.size * i else width / columns.size
            val visible = TAG.replace(column.content, "").trimEnd()
            val free = (columnWidth - visible.length).coerceAtLeast(0)
            val left = when (column.align) {
                'C' -> free / 2
                'R' -> free
                else -> 0
            }
            out.write(" ".repeat(left).toByteArray(charset))
            writeStyled(out, column.content.trimEnd())
            if (i < columns.lastIndex) out.write(" ".repeat(free - left).toByteArray(charset))
        }
        out.write(0x0A)
    }

    private fun writeStyled(out: ByteArrayOutputStream, content: String) {
        var pos = 0
        for (tag in TAG.findAll(content)) {
            out.write(content.substring(pos, tag.range.first).toByteArray(charset))
            val t = tag.value.lowercase()
            when {
                t == "<b>" -> out.write(byteArrayOf(0x1B, 0x45, 0x01))
                t == "</b>" -> out.write(byteArrayOf(0x1B, 0x45, 0x00))
                t == "<u>" -> out.write(byteArrayOf(0x1B, 0x2D, 0x01))
                t == "</u>" -> out.write(byteArrayOf(0x1B, 0x2D, 0x00))
                t.startsWith("<font") -> out.write(byteArrayOf(0x1D, 0x21, fontSize(t)))
                t == "</font>" -> out.write(byteArrayOf(0x1D, 0x21, 0x00))
            }
            pos = tag.range.last + 1
        }
        out.write(content.substring(pos).toByteArray(charset))
    }

    private fun fontSize(tag: String): Byte = when {
        "big" in tag -> 0x11
        "wide" in tag -> 0x10
        "tall" in tag -> 0x01
        else -> 0x00
    }

    /** GS ( k: model 2, module size, error level M, store the data, print it; centred. */
    private fun writeQrCode(out: ByteArrayOutputStream, data: String, size: Int) {
        val bytes = data.toByteArray(charset)
        val len = bytes.size + 3
        val module = (size / 4).coerceIn(1, 16).toByte()
        out.write(byteArrayOf(0x1B, 0x61, 0x01))
        out.write(byteArrayOf(0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00))
        out.write(byteArrayOf(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, module))
        out.write(byteArrayOf(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31))
        out.write(byteArrayOf(0x1D, 0x28, 0x6B, (len % 256).toByte(), (len / 256).toByte(), 0x31, 0x50, 0x30))
        out.write(bytes)
        out.write(byteArrayOf(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30))
        out.write(byteArrayOf(0x0A, 0x1B, 0x61, 0x00))
    }

    private companion object {
        val ALIGN = Regex("\\[([LCR])]")
        val TAG = Regex("</?(b|u|font)(\\s[^>]*)?>", RegexOption.IGNORE_CASE)
        val QRCODE = Regex("<qrcode([^>]*)>(.*?)</qrcode>", RegexOption.IGNORE_CASE)
    }
}
