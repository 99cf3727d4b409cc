package com.dalnolio.compress;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class DecopressionBlur2 {
	/**
	 * Only indices 0 to 2 are used.
	 */
	int[]channels= new int[23];
	int countPt= 0;
	/**
	 * The constructor always replaces this with the byte count.
	 */
	int Compress_buf_len =22;
	static char[] Compress_buf =null;
	/**
	 * Shared by all instances; Decompress resets it to 0 and counts stored samples.
	 */
	static int XYP_len=0;
	static int[] rawX = new int[1000000];
	static int[] rawY = new int[1000000];
	static int[] rawPre = new int[1000000];
	
	/** Constructor */
	public DecopressionBlur2 (byte[] connectBuf) {
		Compress_buf_len = connectBuf.length;
		Compress_buf = new char[Compress_buf_len];
		Compress_buf = getChars(connectBuf);
	}
	
	/**
	 * Turn char array to byte array
	 * @param chars The char array that need be convert
	 * 
	 * @return byte array after conversion
	 */
	private byte[] getBytes(char[] chars) { 
		Charset cs = Charset.forName ("ISO-8859-1"); 
		CharBuffer cb = CharBuffer.allocate(chars.length+1); 
		cb.put(chars); 
		cb.flip(); 
		ByteBuffer bb = cs.encode(cb); 
		return bb.array(); 
	} 
	
	/**
	 * Turn byte array to char array
	 * @param bytes The byte array that need be convert
	 * 
	 * @return character array after conversion
	 */
	private char[] getChars(byte[] bytes) { 
		Charset cs = Charset.forName ("ISO-8859-1"); 
		ByteBuffer bb = ByteBuffer.allocate(bytes.length); 
		bb.put(bytes); 
		bb.flip(); 
		CharBuffer cb = cs.decode(bb); 
		// array() returns the whole backing array rather than only the decoded range.
		return cb.array(); 
	} 
	
	/**
	 * Turn byte array to hex string
	 * @param digest The byte array that need be convert
	 * 
	 * @return Hex string
	 */
	private String toHexadecimal(byte[] digest){
		String hash = "";
		for(byte aux : digest) {
		int b = aux & 0xff;
		if (Integer.toHexString(b).length() == 1) hash += "0";
		hash += Integer.toHexString(b);
		}
		return hash;
	}
	
	/** Get the value of bit assigned
	 * @param mNow index of the char in Compress_buf
	 * @param mT bit in that char
	 * 
	 * @return 1 or 0
	 */
	int GetValue(int mNow, int mT)
	{
		// The array length check keeps reads in bounds when the static buffer was set by another
		// instance.
		if(mNow<0 || mNow>=Compress_buf_len || mNow>=Compress_buf.length)
		{
			return 0;
		}
		
		if((Compress_buf[mNow] & (1<<mT)) !=0 )
		    return 1;
		else
			return 0;
	}
	
	int now = 6;
	int bitIndex = 7;
	public static int[] getRawX() {
		return rawX;
	}

	public static int[] getRawY() {
		return rawY;
	}

	public static int[] getRawPre() {
		return rawPre;
	}

	public static int getXYP_len() {
		return XYP_len;
	}
	/** Read a signed value: one sign bit followed by len value bits */
	int Get(int len) {
		
		int sign=0;
		int ret=0;
		
		if(bitIndex<0)
		{
			now = now +1;
			bitIndex = 7;
		}
		if(GetValue(now,bitIndex)==0)
			sign=1;
		else
			sign=-1;
		
		bitIndex =bitIndex-1;
		for(int i=0;i<len;i++)
		{
			if(bitIndex<0)
			{
				now=now+1;
				bitIndex = 7;
			}
			ret = (ret<<1) + GetValue(now,bitIndex);
			bitIndex =bitIndex-1;
		}
		return ret * sign;
	}
	

	/**
	 * Decompress data and extract coordinate from decompressed data.
	 */
	public void Decompress()
	{
		int len;
		XYP_len=0;
		
		for(int i=0;i<3;i++)
		{
			// Start values are little-endian: 0x34, 0x12 give 4660. Fewer than 6 bytes throws
			// ArrayIndexOutOfBoundsException.
			channels[i] = Compress_buf[i *2] + (Compress_buf[i *2+1]<<8);
		}
		
		while(true)
		{
			if(now>=Compress_buf_len)
				break;
			
			// The width char is 0 to 255; with 0 each delta is only its sign bit.
			len = Compress_buf[now];

			now =now +1;
			bitIndex =7;
			for(int i=0;i<10;i++)
			{
				// Deltas come in this order for each sample, so the three calls must not be
				// reordered.
				channels[0] += Get(len);
				channels[1] += Get(len);
				channels[2] += Get(len);
				// After the arrays fill, deltas are still read and added, but nothing more is
				// stored.
				if(countPt >= rawX.length || countPt >= rawY.length || countPt >= rawPre.length)
					break;
				countPt=countPt+1;
				XYP_len +=1;
				
				for(int j=0;j<3;j++)
				{
				    char LuX = (char) (channels[j] & (char) 0x00FF);
				    // Keeping 16 bits turns -1 into 65535 and 70000 into 4464.
				    char LuY = (char) (channels[j]>>8 & (char) 0x00FF);
					
						if(j==0) {
									
							rawX[countPt -1 ] = LuX + (LuY << 8);
						}
						if(j==1) {
							
							
							rawY[countPt -1] = LuX + (LuY << 8);
						}
						if(j==2) {
							rawPre[countPt -1] = LuX + (LuY << 8);
						}
					
				}// for(int j=0;j<3;j++)
					
			}// for(int i=0;i<10;i++)
				
			now=now+1;
		}// while(true)
		
		// Since now is not reset and the length is zeroed, a second call adds no samples.
		countPt =0;
		Compress_buf_len=0;
	}//Decompress()
}
