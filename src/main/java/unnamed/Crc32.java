package unnamed;

/**
* Utility class for generating 32 bit checksums
**/
public class Crc32
{
	private static Crc32 _instance             = new Crc32();
	private static int[] crcTable;

	static {
		int crc, i, j;
		crcTable = new int[256];
		
		for(i = 0; i <= 255; i++)
		{
	        // Reflected CRC-32 table: eight shift steps per byte value with the polynomial
	        // 0xEDB88320, as used by zip.
	        for (j = 8, crc = i; j > 0; j--)
	            if ((crc & 1) == 1)
	                crc = (crc >>> 1) ^ 0xEDB88320;
	            else
	                crc >>>= 1;
	        crcTable[i] = crc;
    	}
	}
	private Crc32(){}

	/**
	* Tag the specified input string with the crc of the
	* string.
	**/
	public static String tagWithCrc(String input)
	{
		if(input != null)
			return input + "<CRC32 " + checksumOf(input) + "/>";
		return null;
	}

	/**
	* Returns the 32 bit value of the checksum.
	**/
	public static int checksumOf(String input)
	{
		// -1 marks null input, but -1 can also be the checksum of real data.
		if(input == null) return -1;
		return crc32(input.getBytes());
	}
	  
	public static int crc32(byte[] input)
	{
		if(input == null) return -1;
		// Starts from all ones and inverts at the end, so an empty array gives 0.
		int crc = -1, i = 0, d = input.length;

		while (--d >= 0)
			crc = (crc >>> 8) ^ crcTable[(crc ^ input[i++]) & 0xFF];

		return ~crc;
	}
}
