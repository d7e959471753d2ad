/*
 * Encodes a string in four steps. It appends the string's CRC tag and then a two-digit
 * character-sum suffix, permutes the characters, and adds the key from key.properties modulo 256.
 * The key is read once, at class load. toHex and urlEncode turn such output into printable text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.BitSet;
import java.util.Properties;

public class KeyedEncoder
{
	private static int step			 = 5;
	private static int modulus		 = 97;
	private static String key   	 = null;
	static
	{
		//read the key from key.properties
		try
		{
			Properties props = new Properties();
			// A missing resource or a missing entry leaves key null, and encode then throws a
			// NullPointerException at key.length().
			InputStream is = (new KeyedEncoder()).getClass().getResourceAsStream("/key.properties");
			props.load(is);
			is.close();
			key = props.getProperty("key");
		} catch(Exception e) {}
	}

    private static BitSet safeChars;
    static {
    	safeChars = new BitSet(256);
    	for (int c= 'a'; c <= 'z'; c++) {
      		safeChars.set(c);
    	}
    	for (int c= 'A'; c <= 'Z'; c++) {
      		safeChars.set(c);
    	}
    	for (int c= '0'; c <= '9'; c++) {
      		safeChars.set(c);
    	}
    	safeChars.set('_');safeChars.set(' ');
  	}
  
	/**
	* Tag the specified input with its 32-bit crc, append a
	* checksum, shuffle it and add the key from key.properties
	* to each character.
	**/
	public static String encode(String input)
	{
		if(input == null) return null;
		String sCrc = Crc32.tagWithCrc(input);
		//Encrypt
		char[] buf 	= new char[key.length()];
		key.getChars(0, key.length(), buf, 0);
		//Crc
		char[] bufInput = new char[sCrc.length()];
		sCrc.getChars(0, sCrc.length(), bufInput, 0);
	
		int i=0;
		String keyword ="";
		int product=0;
		// The sum is kept modulo 97. For example, "ab" gives 97%97=0, then (0+98)%97=1, which is
		// appended as "01".
		for(i=0;i<bufInput.length;i++){
			product += bufInput[i] ;
			product = product%modulus;
		}
		if(String.valueOf(product).length()==1)
     		keyword = sCrc  + "0" +  product;
    	    else
    	keyword = sCrc  +  product;

		bufInput = new char[keyword.length()];
		keyword.getChars(0, keyword.length(), bufInput, 0);

		bufInput = shuffle(bufInput);
		//Encrypt
		for(i=0;i<bufInput.length;i++){
			// Key characters repeat over the text, and the modulo keeps each result in 0–255.
			bufInput[i] = (char)((bufInput[i]+buf[i%buf.length])%256);
		}
		return new String(bufInput);
	}

	/**
	* Writes each character as two upper-case hex digits.
	**/
	public static String toHex(String s)
	{
		StringBuffer buffer = new StringBuffer();
		char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		for(int i=0;i<s.length();i++){
			// Assumes every char is below 256; for example, 200 gives 'C' then '8'.
			buffer.append(hexDigits[s.charAt(i)/16]);
			buffer.append(hexDigits[s.charAt(i)%16]);
		}
		return buffer.toString();
	}

	private static char[] shuffle(char[] bufInput)
	{
		char[] bufShuffled         = new char[bufInput.length];
		boolean preshuffle         = (bufInput.length % step == 0);
		int i;
		for(i=0;i<bufShuffled.length;i++)
		{
		   // With stride 5, n=7 is read as 0,5,3,1,6,4,2. When n is a multiple of 5, the (5i)/n
		   // term shifts each wrap, so n=10 is read as 0,5,1,6,2,7,3,8,4,9.
		   bufShuffled[i] = bufInput[(step*i+((preshuffle)?(step*i)/bufInput.length:0))%bufInput.length];;
		}
		return bufShuffled;
	}
	  
	public static String urlEncode(String s) {
    	ByteArrayOutputStream out= new ByteArrayOutputStream(s.length());
    	for(int i = 0; i < s.length(); i++ ) {
      		int c= (int) s.charAt(i);
      		// Letters, digits, underscore and space pass through, with space written as '+'. Any
      		// other char becomes '%' plus two lower-case hex digits, so '/' gives "%2f".
      		if( safeChars.get(c)) {
    			if (c == ' ') {
    				c= '+';
    			}
    			out.write(c);
      		} else {
    			out.write('%');
    			out.write(Character.forDigit((c >> 4), 16));
    			out.write(Character.forDigit((c & 0xF), 16));
      		}
    	}
    	return out.toString();
	}
}
