package org.welrito.util;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

public class ApacheCommonCodecUtil {

    /**
     * QuotedPrintable Decoding =?ISO-8859-5?Q?stuff with =A0 encoding?= possible (mixed)
     *
     * Returns the text with the QPrintedEncoded parts replaced by the regular text
     */
    public static String printedQuotableDecode(String text) {
        // Splits text into plain parts and encoded words shaped =?charset?Q?encoded-text?=. Only
        // the encoded words are decoded.
        StringBuffer lStringBuffer = new StringBuffer();
        int lStartIdx = 0;
        while ((lStartIdx = text.indexOf("=?", lStartIdx)) >= 0) {
            // An opening "=?" without "?Q?" and a closing "?=" after it ends the scan, and the rest
            // is appended unchanged.
            int lSeparatorIdx = text.indexOf("?Q?", lStartIdx);
            if (lSeparatorIdx < 0 || text.indexOf("?=", lSeparatorIdx + 3) < 0) {
                break;
            }
            lStringBuffer.append(text.subSequence(0, lStartIdx));
            // The charset is the text between "=?" and "?Q?".
            String lEncoding = text.substring(lStartIdx + 2, lSeparatorIdx);

            int lEndIdx = text.indexOf("?=", lSeparatorIdx + 3);
            String lQPText = text.substring(lSeparatorIdx + 3, lEndIdx);

            // continue scanning the remaining text from its start
            text = text.substring(lEndIdx + 2);
            // The remaining text becomes the new input, so the plain prefix appended on the next
            // pass starts right after this encoded word.
            lStartIdx = 0;
            lStringBuffer.append(printedQuotableDecode(lQPText, lEncoding));
        }
        lStringBuffer.append(text);

        return lStringBuffer.toString();
    }

    /**
     * QuotedPrintable Decoding with possible ISO charset
     */
    public static String printedQuotableDecode(String text, String encoding) {
        try {
            QuotedPrintableCodec lQuotedPrintableCodec = new QuotedPrintableCodec();
            if (encoding == null) {
                // Without a charset the codec's default charset is used.
                return lQuotedPrintableCodec.decode(text);
            }
            return lQuotedPrintableCodec.decode(text, encoding);
        } catch (DecoderException e) {
            // Checked codec exceptions are rethrown unchecked, so callers get a RuntimeException
            // for malformed input or an unknown charset.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
