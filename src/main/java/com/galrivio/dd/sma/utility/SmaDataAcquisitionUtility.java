/*
 * Decodes fields from data acquisition payloads: status lookups in Jackson JSON trees mapped to 1,
 * 0 or 2, and hex dataset strings turned into per-bit flags or four 32-bit checksums. It also has
 * small string helpers for hex conversion, reversal and removal of non-printable characters. No
 * method keeps state between calls, and DDSmaFlexiSoftParser calls getDataBits with the dataset it
 * slices from a device response.
 */
package com.galrivio.dd.sma.utility;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Utility methods for parsing SMA data acquisition data.
 */
@Service
public class SmaDataAcquisitionUtility {
    public static final Logger  LOG = LoggerFactory.getLogger(SmaDataAcquisitionUtility.class);

    /**
     * Looks up the status of a component in the given JSON.
     * @param system - The system name whose node is searched
     * @param component - The uniqueId of the component whose status is being inquired
     * @param json - The Json node to search
     * @param componentIndex - Position of the component to use if no component matches by uniqueId
     * @return --> 2 == Cannot find system, component or the status
     * @return --> 1 == Component State is considered true
     * @return --> 0 == Component State is considered False
     */
    public int getJsonStatus(String system,String component, JsonNode json,int componentIndex) {

        String status;
        String uniqueId;
        JsonNode componentNode;
        int numberOfEntries = 0;
        Iterator<JsonNode> iterator;

        try {
            //Get initial system Node
            JsonNode systemNode =  json.get(system);
            // First treats json as an object holding an array under the system name, scanning it
            // for a case-insensitive uniqueId match before trying the positional fallback.
            if(systemNode!=null&& systemNode.isArray()) {
                iterator = systemNode.elements();
                while(iterator.hasNext()) {
                    componentNode=iterator.next();
                    numberOfEntries++;
                    // JsonNode.get returns null for an absent field, so an entry without uniqueId
                    // or status throws here and the catch turns that into 2.
                    uniqueId = componentNode.get("uniqueId").asText();
                    if(uniqueId.equalsIgnoreCase(component)){
                        status = componentNode.get("status").asText();
                        return jsonStatusToInt(status);
                    }
                }
                // componentIndex is 1-based, so index 3 skips two elements and reads the third. An
                // index of 0 or less reads the first entry, and on an empty array the next() call
                // throws and yields 2.
                if(numberOfEntries>=componentIndex) {
                    //Fall back to the node at the given index
                    iterator = systemNode.elements();
                    for (int i = 1; i < componentIndex; i++) {
                        iterator.next();
                    }
                    componentNode = iterator.next();
                    status = componentNode.get("status").asText();
                    return jsonStatusToInt(status);
                }

            }

            // Reached when the system key is missing, is not an array, or the index exceeds its
            // length; the same search then runs over json itself if it is a top-level array.
            if(json.isArray()) {
                numberOfEntries = 0;
                iterator = json.elements();
                while(iterator.hasNext()) {
                    componentNode=iterator.next();
                    numberOfEntries++;
                    uniqueId = componentNode.get("uniqueId").asText();
                    if(uniqueId.equalsIgnoreCase(component)){
                        status = componentNode.get("status").asText();
                        return jsonStatusToInt(status);
                    }
                }
                if(numberOfEntries>=componentIndex) {
                    //Fall back to the node at the given index
                    iterator = json.elements();
                    for (int i = 1; i < componentIndex; i++) {
                        iterator.next();
                    }
                    componentNode = iterator.next();
                    status = componentNode.get("status").asText();
                    return jsonStatusToInt(status);
                }



                return 2;

            }

            return 2;
        } catch (Exception ex) {
            LOG.error("Error Parsing JSON: "+ex);
            // Any parsing failure, including a null json, reports the not-found value 2.
            return 2;
        }
    }


    /**
     * Converts a status text to 1 (open/true), 0 (closed/false) or 2 (unknown).
     * @param status Status in form of a string
     */
    public int jsonStatusToInt(String status) {

        // Matching is case-insensitive, e.g. "Open", "true" and "1" give 1, "closed" gives 0, and
        // anything else such as "unknown" gives 2.
        if(status.equalsIgnoreCase("OPEN") || status.equalsIgnoreCase("TRUE") || status.equalsIgnoreCase("1") ){
            return 1;
        }

        if(status.equalsIgnoreCase("CLOSED") || status.equalsIgnoreCase("FALSE") || status.equalsIgnoreCase("0")){
            return 0;
        }
        return 2;

    }
    /**
     * This method is used to convert a byte array to String for
     * a specified number of bytes from the byte array.
     *
     * @param dataBytes The byte array to be converted to String.
     * @param limit     The number of bytes to be converted to String.
     */
    public static String byteTrimmer(byte[] dataBytes, int limit) {
        int index;
        StringBuilder builder = new StringBuilder();
        for (index = 0; index < limit; index++) {
            // Each byte becomes exactly two hex digits; Formatter maps a negative byte into
            // 0..255, so (byte) -1 gives "FF". A limit larger than the array throws
            // ArrayIndexOutOfBoundsException.
            builder.append(String.format("%02X", dataBytes[index]));
        }
        return builder.toString().toUpperCase();
    }



    /**
     * This method is used to convert a string to hex string.
     *
     * @param dataString String to be converted to HexString.
     */
    public static String stringToHexConverter(String dataString) {
        char[] rawdata = dataString.toCharArray();
        int index;
        StringBuffer hex = new StringBuffer();
        // Converting the string into HexString
        for (index = 0; index < rawdata.length; index++) {
            // Each char's code is written in lowercase hex, padded to at least two digits, e.g.
            // "A" followed by a newline gives "410a"; chars above 0xFF yield three or four digits,
            // so the output is not fixed width per char.
            String placeholder = Integer.toHexString(rawdata[index]);
            if (placeholder.length() < 2) {
                placeholder = "0" + placeholder;
            }
            hex.append(placeholder);
        }
        return hex.toString();
    }

    /**
     * This method used to map data bits to to JsonObject
     *
     * @param ds1 input data for which data bits is to be fetched.
     * @param dataSet1Length - Size of the DataSet in Bytes
     * @return JSONObject which consists all data bits mapped.
     */
    public JSONObject getDataBits(String ds1, int dataSet1Length) {

        JSONObject dataObject = new JSONObject();

        // Fewer than 100 hex characters only logs a warning and returns an object with no flag
        // keys.
        if (ds1.length()<100) {
            LOG.warn("DataSet1 raw data is not of expected size: Size: "+ds1.length()+"  Expected:  "+dataSet1Length+"50");
        } else {
            String binStrings = "";
            for (int i = 0; i < SmaDacqConstants.DS1_BYTES; i++) {
                // Each byte is two hex characters read from the start of ds1; only the first
                // DS1_BYTES bytes are decoded whatever dataSet1Length says, since that value
                // appears only in the warning.
                int byteValue = Integer.parseInt(ds1.substring(2*i, 2*i+2),SmaDacqConstants.HEXIDECIMAL_RADIX);
                // The 8-bit binary form is reversed so position j holds bit j counted from the
                // least significant bit, e.g. "05" gives 00000101, reversed to 10100000.
                String binaryString = new StringBuilder(String.format("%8s", Integer.toBinaryString(byteValue & 0xFF)).replace(' ', '0')).reverse().toString();
                binStrings = binStrings + " Byte "+i+": "+binaryString;
                for (int j = 0; j < SmaDacqConstants.BITS_PER_BYTE; j++) {
                    Boolean bitbool = false;
                    int value = Integer.parseInt(binaryString.substring(j, j + 1));
                    // Flags are inverted, so a 0 bit maps to true; with "05" as byte 0, the keys
                    // "0.0" and "0.2" are false and the other six are true.
                    if(value==0){
                        bitbool=true;
                    }
                    dataObject.put(i+"."+j,bitbool);
                }
            }
            LOG.debug(binStrings);
        }

        return dataObject;

    }

    public Map<String, String> getDataSet2(String ds2){
        Map<String, String> dataSet2 = new HashMap<String, String>();
        long totalChecksum;
        long flexiSoftChecksum;
        long cpuChecksum;
        long verifyFlexiSoftStatusChecksum;
        String reservedBytes;

        int expectedDataSet2Size = 64;
        // The dataset must be exactly 64 hex characters (32 bytes); any other length returns an
        // empty map.
        if (ds2.length() != expectedDataSet2Size ) {
            LOG.warn("DataSet2 raw data is not of expected size: Size: inputData.length() expected: 32");
            return new HashMap<String, String>();
        } else {
            //data type=long,offset =0, length = 4
            int parser = 0;
            // Four consecutive 8-character fields are each parsed as an unsigned 32-bit value,
            // which fits in a long, e.g. "FFFFFFFF" gives 4294967295; the remaining 32 characters
            // are kept as raw text.
            totalChecksum = Long.parseLong(ds2.substring(parser, parser+8),SmaDacqConstants.HEXIDECIMAL_RADIX);
            parser+=8;
            flexiSoftChecksum = Long.parseLong(ds2.substring(parser, parser+8),SmaDacqConstants.HEXIDECIMAL_RADIX);
            parser+=8;
            cpuChecksum = Long.parseLong(ds2.substring(parser, parser+8),SmaDacqConstants.HEXIDECIMAL_RADIX);
            parser+=8;
            verifyFlexiSoftStatusChecksum = Long.parseLong(ds2.substring(parser, parser+8),SmaDacqConstants.HEXIDECIMAL_RADIX);
            parser+=8;
            reservedBytes = ds2.substring(parser);
        }

        dataSet2.put("total checksum",String.valueOf(totalChecksum));
        dataSet2.put("flexi soft checksum",String.valueOf(flexiSoftChecksum));
        dataSet2.put("cpuChecksum",String.valueOf(cpuChecksum));
        dataSet2.put("verify flexi soft status checksum",String.valueOf(verifyFlexiSoftStatusChecksum));
        dataSet2.put("reservedBytes",reservedBytes);



        return dataSet2;
    }



    private static String stringByteFlip(String oldString) {
        //Reverses the whole string
        StringBuilder newString = new StringBuilder(oldString);
        return newString.reverse().toString();
    }


    /**
     * This method is used to remove all the non readable characters.
     *
     * @param str String from which non readable characters
     *            are to be removed
     */
    public static String removeNonePrintable(String str) {
        // \p{C} removes every Unicode "other" category character (control, format, private-use,
        // surrogate and unassigned), e.g. "A\tB" becomes "AB".
        return str.replaceAll("[\\p{C}]", "");
    }
}
