package com.galrivio.dd.sma.utility;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DDSmaFlexiSoftParser {

	
	@Autowired
	public SmaDataAcquisitionUtility dacqUtil; 

	
	   private static final  Logger logger = LoggerFactory.getLogger(DDSmaFlexiSoftParser.class);

	   public JSONObject parseJsonString(String flexiString,String ip) {
		   //Set initial Values
		   logger.debug("flexiString: "+flexiString);
		   JSONObject finalObject = null;
		   int dataSet1Length;
		   int dataSet2Length;
		   String ds1;
		   String ds2;
		   String byteString;
		   
		   //Drop the leading character if the "002e" header follows it
		   if(flexiString!=null && flexiString.length()>6 && flexiString.substring(1,5).equals("002e") ) {
			   byteString = flexiString.substring(1);
			   logger.debug("byteStringif:"+byteString);
		   } else {
			   byteString=flexiString;
			   logger.debug("byteStringelse:"+byteString);
		   }
		   
		   //Get DataSet Lengths in Bytes
		   dataSet1Length = Integer.parseInt(byteString.substring(6,8),SmaDacqConstants.HEXIDECIMAL_RADIX);
		   dataSet2Length = Integer.parseInt(byteString.substring(10,12),SmaDacqConstants.HEXIDECIMAL_RADIX);
		   
		   //Get Dataset strings
		   ds1 = byteString.substring(SmaDacqConstants.DATASET_OFFSET, SmaDacqConstants.DATASET_OFFSET+dataSet1Length*2);
		   logger.debug("DS1 Parsed: "+ds1 );
		   
		   // Dataset 2 starts where dataset 1 ends; a string shorter than the two lengths imply
		   // throws StringIndexOutOfBoundsException.
		   ds2 = byteString.substring(SmaDacqConstants.DATASET_OFFSET+dataSet1Length*2, SmaDacqConstants.DATASET_OFFSET+dataSet1Length*2 + dataSet2Length*2);
		   logger.debug("DS2 Parsed: "+ds2 );
		   
		   //Convert Dataset 1 to JSON
		   JSONObject dataset1 = dacqUtil.getDataBits(ds1,dataSet1Length);
	       finalObject = new JSONObject();
	       finalObject.put("tcp://"+ip, dataset1);
	       logger.debug("JSON Flexi Object Created: "+ finalObject );
		return finalObject;
	   }
	   
}
