/*
 * Checks that the page and the applet code both come from a host allowed by the host1, host2, …
 * parameters, and that a security manager is installed. If not, it opens a redirect page and
 * suspends the calling thread. Host names are compared only in encoded form. The encoding uses the
 * same character-sum suffix, stride-five shuffle and key addition as KeyedEncoder, but adds no CRC
 * tag. The key is read from key.properties at class load.
 */
package unnamed;

import java.applet.Applet;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Vector;

public final class SecurityCheck
{
	private static String key = null;
	private static int step = 5;
	private static int modulus = 97;
	
	static
	{
		//read the key from key.properties
		try
		{
			Properties props = new Properties();
			InputStream is = (new SecurityCheck()).getClass().getResourceAsStream("/key.properties");
			props.load(is);
			is.close();
			key = props.getProperty("key");
		} catch(Exception e) {}
	}

	public static void checkHost(Applet applet)
	{
		try
		{
			String docBase = applet.getDocumentBase().getHost().toLowerCase();
			String codeBase = applet.getCodeBase().getHost().toLowerCase();

			//Check if fully qualified domain name was used
			if(docBase.lastIndexOf('.')==docBase.length()-1 && docBase.length()>0)
				docBase = docBase.substring(0,docBase.length()-1);
			// A trailing dot is dropped. The length test matters for an empty host, where
			// lastIndexOf returns -1, which equals length()-1.
			if(codeBase.lastIndexOf('.')==codeBase.length()-1 && codeBase.length()>0)
				codeBase = codeBase.substring(0,codeBase.length()-1);

			Vector docBaseParts = new Vector();
			Vector codeBaseParts = new Vector();
			String tempDocBase = docBase;
			String tempCodeBase = codeBase;
			docBaseParts.addElement(encode(tempDocBase));
			codeBaseParts.addElement(encode(tempCodeBase));

			int iLoc = -1;
			// Adds each dot-suffix, so "a.b.com" yields encoded "a.b.com", "b.com" and "com"; this
			// lets an allowed parent domain match.
			while( (iLoc = tempDocBase.indexOf("."))!= -1)
			{
				tempDocBase = tempDocBase.substring(iLoc+1);
				docBaseParts.addElement(encode(tempDocBase));
			}

			iLoc = -1;
			while( (iLoc = tempCodeBase.indexOf("."))!= -1)
			{
				tempCodeBase = tempCodeBase.substring(iLoc+1);
				codeBaseParts.addElement(encode(tempCodeBase));
			}

			String acURL = applet.getParameter("acurl");
			if(acURL == null)
			{
			acURL = "http://www.portal.example/servlet/com.normetix.website.servlets.SecurityServlet"
				+ "?codebase=" + URLEncoder.encode(applet.getCodeBase().toString())
				+ "&documentbase=" + URLEncoder.encode(applet.getDocumentBase().toString());
			}
			Vector encHost = new Vector();
			String param = applet.getParameter("host1");
			int i=2;
			// Parameters are read in order until the first missing hostN.
			while(param != null)
			{
				//Convert to byte
				byte[] bytes = new byte[param.length()/6];
				for(int j=0;j<param.length()/6;j++)
				{
					//each byte takes six characters; only the last two are hex digits
					bytes[j] = (byte)Integer.parseInt(param.substring((j*6)+4, (j*6+2)+4), 16);
				}

				// The hibyte-zero constructor maps each byte to a char in 0–255, the same range
				// encode produces, so equals can compare the two.
				encHost.addElement(new String(bytes,0));
				param = applet.getParameter("host" + i);
				i++;
			}

			boolean okDocBase = false;
			boolean okCodeBase = false;

			int k=0,j=0, docLen = docBaseParts.size(), codeLen=codeBaseParts.size(), encHostLen = encHost.size();

			for(k=0;k<encHostLen;k++)
				for(j=0;j<docLen;j++)
					if( ((String)docBaseParts.elementAt(j)).equals((String)encHost.elementAt(k)) )
					{
						okDocBase = true;
						// Setting j and k to their limits ends both loops after the first match.
						j=docLen;
						k=encHostLen;
					}

			for(k=0;k<encHostLen;k++)
				for(j=0;j<codeLen;j++)
					if( ((String)codeBaseParts.elementAt(j)).equals((String)encHost.elementAt(k)) )
					{
						okCodeBase = true;
						j=codeLen;
						k=encHostLen;
					}
			
			// A missing match on either side, or an absent security manager, loads acURL in the
			// top frame and then suspends this thread.
			if(!okDocBase || !okCodeBase || System.getSecurityManager()==null)
			{
				try
				{
					applet.getAppletContext().showDocument(new URL(acURL),"_top");
				}catch(MalformedURLException m){}
				Thread.currentThread().suspend();
			}
			encHost.removeAllElements();

		}catch(Exception exx)
		{
			// Any exception during the check also redirects, to acurl or a default page, and
			// suspends the thread.
			try{
				String acURL = applet.getParameter("acurl");
				if(acURL == null)
					applet.getAppletContext().showDocument(new URL("http://www.portal.example/"));
				else
					applet.getAppletContext().showDocument(new URL(acURL));
			}catch(Exception ee){}
			Thread.currentThread().suspend();
		}
	}

	/**
	* Encode the specified input with the key
	**/
	private static String encode(String input)
	{
		if(input == null) return null;
		char[] buf 	= new char[key.length()];
		key.getChars(0, key.length(), buf, 0);

		char[] bufHost = new char[input.length()];
		input.getChars(0, input.length(), bufHost, 0);
		
		int i=0;
		String keyword ="";
		int product=0;
		for(i=0;i<bufHost.length;i++){
			product += bufHost[i] ;
			product = product%modulus;
		}
		if(String.valueOf(product).length()==1)
   			keyword = input + "0" + product;
		else
			keyword = input + product;

		bufHost = new char[keyword.length()];
		keyword.getChars(0, keyword.length(), bufHost, 0);

		bufHost = shuffle(bufHost);

		for(i=0;i<bufHost.length;i++){
			bufHost[i] = (char)((bufHost[i]+buf[i%buf.length])%256);
		}
		
		return new String(bufHost);
	}

	private static char[] shuffle(char[] bufHost)
	{
		char[] bufShuffled         = new char[bufHost.length];
		boolean preshuffle         = (bufHost.length % step == 0);
		int i;
		for(i=0;i<bufShuffled.length;i++)
		{
		   bufShuffled[i] = bufHost[(step*i+((preshuffle)?(step*i)/bufHost.length:0))%bufHost.length];;
		}
		return bufShuffled;
	}
}
