/*
 * Encrypts and decrypts byte arrays eight bytes at a time with TEA rounds over two 32-bit words.
 * encryptByTea and decryptByTea walk the input in 8-byte steps and pass each block, with the KEY
 * words, to encrypt or decrypt. These split the block into two ints and run the rounds, widening
 * intermediate values to unsigned longs. The two results then go through TEA_ntoh, intToByte and
 * ByteToByte to become output bytes. decrypt only undoes encrypt when encrypt ran 16 rounds, which
 * is what encryptByTea passes.
 */
package com.elnovik.Android;

public class tea {
	/**
	 * The key words used by encryptByTea and decryptByTea; key[0] and key[1] feed the y update,
	 * key[2] and key[3] the z update, so any key passed in needs four entries.
	 */
	int[] KEY={0x00000000, 0x00000000, 0x00000000, 0x00000000};
	
	/**
	 * Reads content[offset..offset+7] as a left and a right int and applies times rounds; content
	 * must hold offset+8 bytes or the copy loops throw ArrayIndexOutOfBoundsException.
	 */
	public byte[] encrypt(byte[] content, int offset, int[] key, int times){
		byte[] leftBlock=new byte[4];
		byte[] rightBlock=new byte[4];
		
		for(int i=0;i<4;i++)
			leftBlock[i]=content[i+offset];
		
		for(int i=0;i<4;i++)
			rightBlock[i]=content[i+4+offset];
		
		int[] tempInt= new int[2];  
		stringchange sg=new stringchange();
		
		tempInt[0]=sg.byteArrayToInt(leftBlock);
		tempInt[1]=sg.byteArrayToInt(rightBlock);
				
		int y=tempInt[0];
		int z=tempInt[1];
		long sum=0;
		long delta=0x9e3779b9L;

		int k0=key[0];
		int k1=key[1];
		int k2=key[2];
		int k3=key[3];
		
		if(delta<0)delta=4294967296L+delta;
		long log;
		// TEA rounds, intermediate values held as unsigned 32-bit numbers in longs
		for (int i = 0; i < times; i++) {
            // sum is kept in unsigned 32-bit range; after 16 rounds it stands at 0xE3779B90, the
            // low 32 bits of 16 times delta, which is the sum decrypt starts from.
            sum =sum+ delta;
            if(sum<0)sum= 4294967296L+sum;
            if(sum>4294967296L)sum=sum-4294967296L;

            // z << 4 is an int shift, so bits past bit 31 are lost before widening; e.g. z =
            // 0x08000000 gives int 0x80000000, which the next line lifts to 2147483648L.
            log=z << 4; 
            if(log<0)log=4294967296L+log;
            // Casting a long back to int keeps its low 32 bits, so these additions wrap modulo
            // 2^32.
            int y1=(int)(k0+log);
            int y2=(int)(z+sum);
            log=z>>>5;
            long tempz=log+k1;
            if(tempz>4294967296L)tempz=tempz-4294967296L;
            int y3=(int)tempz;
            // The XOR is done on ints and sign-extended into the long, so a negative result is
            // lifted into 0..2^32-1 before being added to y.
            long tempz2=y1^y2^y3;
            if(tempz2<0)tempz2=4294967296L+tempz2;
            if(y<0) log=4294967296L+y;
            else log=(long)y;
            log=log+tempz2;
            if(log>4294967296L)log=log-4294967296L;
            y=(int)log;
            
            // z is updated from the new y, so decrypt must recover z first and then y in each
            // round.
            log=(y << 4);
            if(log<0)log=4294967296L+log;
            log=log+k2;
            if(log>4294967296L)log=log-4294967296L;
            int z1=(int)log;
            log=y;
            if(log<0)log=4294967296L+log;
            log=log+sum;
            if(log<0)log=4294967296L+log;
            if(log>4294967296L)log=log-4294967296L;
            int z2=(int)log;
            log=y>>>5;
            log=log+k3;
            if(log>4294967296L)log=log-4294967296L;
            int z3=(int)log;
            tempz=z;
            if(tempz<0)tempz=4294967296L+tempz;
            log=z1^z2^z3;
            if(log<0)log=4294967296L+log;
            tempz=tempz+log;
            if(tempz>4294967296L)tempz=tempz-4294967296L;
            z=(int)tempz;
        }
		
		if(y<0) log=4294967296L+y;
		else log=y;
		tempInt[0] = (int) (TEA_ntoh(log, true));
        
        if(z<0) log=4294967296L+z;
		else log=z;
        tempInt[1] = (int)(TEA_ntoh(log, true));
        
        // TEA_ntoh swaps the bytes, intToByte writes high byte first, and ByteToByte swaps each 4
        // bytes again, so the swaps cancel: y = 0x11223344 comes out as 11 22 33 44.
        leftBlock = intToByte(tempInt, 0);
		
        leftBlock=ByteToByte(leftBlock);
		return leftBlock;
	}
	
	/**
	 * Starts sum where a 16-round encrypt ends, undoes the z update before the y update in each
	 * round, then steps sum back by delta, so it inverts only 16-round encryption.
	 */
	public byte[] decrypt(byte[] encryptContent, int offset, int[] key,int times) { 
		byte[] leftBlock=new byte[4];
		byte[] rightBlock=new byte[4];
		
		for(int i=0;i<4;i++)
			leftBlock[i]=encryptContent[i+offset];
		
		for(int i=0;i<4;i++)
			rightBlock[i]=encryptContent[i+4+offset];
		
		int[] tempInt= new int[2];  
		stringchange sg=new stringchange();
		
		tempInt[0]=sg.byteArrayToInt(leftBlock);
		tempInt[1]=sg.byteArrayToInt(rightBlock);
				
		int y=tempInt[0];
		int z=tempInt[1];
		long  sum=0xE3779B90L;
		long  delta=0x9e3779b9L;
		int k0=key[0];
		int k1=key[1];
		int k2=key[2];
		int k3=key[3];
		
		if(sum<0) sum=4294967296L+sum;
		if(delta<0) delta=4294967296L+delta;
		long log;
		// inverse TEA rounds, always 16 regardless of times
		for (int i= 0; i < 16; i++) { 
			log=y << 4;
			if(log<0) log=4294967296L+log;
			int z1=(int)log+k2;
			log=y;
			if(log<0) log=4294967296L+log;
			log=log+sum;
			if(log<0) log=4294967296L+log;
			int z2=(int)log;
			log=y>>>5;
			int z3=(int)(k3+log);
			long tempz=z;
			if(tempz<0) tempz=4294967296L+tempz;
			log=z1^z2^z3;
			if(log<0) log=4294967296L+log;
			// The long difference may be negative; the int cast keeps the low 32 bits, which
			// equals the subtraction modulo 2^32.
			z=(int)(tempz-log);
			
			log=z << 4;
			if(log<0) log=4294967296L+log;
			int y1=(int)(k0+log);
			int y2=(int)(z+sum);
			log=z>>>5;
			int y3=(int)(log+k1);
			long tempz2=y1^y2^y3;
			if(tempz2<0) tempz2=4294967296L+tempz2;
			if(y<0) log=4294967296L+y;
			else log=y;
			y=(int)(log-tempz2);
			
			sum -= delta;
			if(sum<0) sum= 4294967296L+sum;
		} 
		if(y<0) log=4294967296L+y;
		else log=y;
		tempInt[0] = (int) (TEA_ntoh(log, true));
        
        if(z<0) log=4294967296L+z;
		else log=z;
        tempInt[1] = (int)(TEA_ntoh(log, true));
        
        leftBlock = intToByte(tempInt, 0);
		
        leftBlock=ByteToByte(leftBlock);
		return leftBlock;
		} 

	/**
	 * With _isNetByte true, reverses the byte order of the low 32 bits, e.g. 0x11223344 becomes
	 * 0x44332211; otherwise returns the input unchanged. Inputs should lie in 0..2^32-1, since the
	 * last mask also shifts higher bits down into the result.
	 */
	public long TEA_ntoh(long netlong, boolean _isNetByte) {
        long x;
        x = (0x00000000000000FFL & netlong) << 24;
        x |= (0x000000000000FF00L & netlong) << 8;
        x |= (0x0000000000FF0000L & netlong) >> 8;
        x |= (0xFFFFFFFFFF000000L & netlong) >> 24;
        return (_isNetByte == true ? x : netlong);
   }	
	
    private int[] byteToInt(byte[] content, int offset) { 
    	
        int[] result = new int[content.length >> 2]; 
       
        for (int i = 0, j = offset; j < content.length; i++, j += 4) { 
              result[i] =transform(content[j + 3]) | 
                      transform(content[j + 2]) << 8 |  
                      transform(content[j + 1]) << 16 |  
                      content[+j]<< 24; 
        } 
        return result; 
  }
    /**
     * Reverses bytes inside each 4-byte group, e.g. 11 22 33 44 becomes 44 33 22 11; a length not
     * divisible by 4 is returned as is.
     */
    public byte[] ByteToByte(byte[] b)
    {
    	if(b.length%4==0)
    	{
    		byte[] re=new byte[b.length];
    		for(int i=0;i<b.length;i+=4)
    		{
    			re[i]=b[i+3];
        		re[i+1]=b[i+2];
        		re[i+2]=b[i+1];
        		re[i+3]=b[i];
    		}
    		b=re;
    	}
    	return b;
    }
	/**
	 * Writes each int high byte first starting at offset; the result is sized for content alone,
	 * and callers here pass offset 0.
	 */
	private byte[] intToByte(int[] content, int offset) { 
        byte[] result; 
        result = new byte[content.length << 2]; 
         
        for (int i = 0, j = offset; j < result.length; i++,j += 4) { 
              result[j + 3] = (byte) (content[i] & 0xFF);
              result[j + 2] = (byte) (content[i] >> 8 & 0xFF);  
              result[j + 1] = (byte) (content[i] >> 16 & 0xFF);  
              result[j] = (byte) (content[i] >> 24 & 0xFF);  
        }  
        return result; 
  }
	/**
	 * Maps a signed byte to 0..255, e.g. -1 becomes 255.
	 */
	private int transform(byte temp){
		int tempInt=temp;
		if(tempInt<0)
                tempInt+=256; 
		return tempInt;
	}   	
	
	 /**
	  * info.length should be a multiple of 8; a trailing partial block makes encrypt read past the
	  * end and throw.
	  */
	 public byte[] encryptByTea(byte[] info)
	    {		
		    byte[] result=new byte[info.length];   
		
		  	for(int i=0;i<result.length;i+=8)
		  	{
		  		byte[] mid=this.encrypt(info,i,KEY,16);		  			  		
		  		System.arraycopy(mid,0,result,i,8);
		  	}
		  	return result;
	    }
	 
	    /**
	     * Mirror of encryptByTea using decrypt with the same KEY and the same length rule.
	     */
	    public byte[] decryptByTea(byte[] secretInfo)
	    {
	    	byte[] tempDecrypt= new byte[secretInfo.length];
	    	for(int i=0;i<secretInfo.length;i+=8)
	  		{
	  			byte[] mid=this.decrypt(secretInfo, i, KEY, 16);	  			
	  			System.arraycopy(mid,0,tempDecrypt,i,8);
	  		}
	    	return tempDecrypt;
	    }	
}
