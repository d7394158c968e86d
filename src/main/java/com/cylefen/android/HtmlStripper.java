package com.cylefen.android;

import java.util.HashMap;

/**
 * Turns HTML fragments into plain text: tag stripping and entity decoding.
 */
public class HtmlStripper {
	
	
	/**
	 * Null input is returned as null. Style blocks go first, so their CSS text is not kept as
	 * visible text once the tags around it are dropped.
	 */
	public static String StripTagsCharArray(String source)
	{
		if (source != null) {
            String fullSource = source;
            // Each pass cuts from the first "<style" through the end of the first "</style>",
            // which this expects to follow it: "a<style>x</style>b" becomes "ab".
            while (fullSource.contains("<style"))
            {
                int startStyle = fullSource.indexOf("<style");
                int endStyle = fullSource.indexOf("</style>") + "</style>".length();
                fullSource = fullSource.substring(0, startStyle) + fullSource.substring(endStyle);
                
            }
            source = fullSource;
		
		String result = "";

		// Iterate over the string, only copying values that are
		// outside of a < > fence.
		boolean inside = false;
		// A flat fence with no nesting count: '<' starts hiding and '>' stops it, so "a<b<c>d"
		// gives "ad". An unmatched '<' hides the rest of the string.
		for (int i = 0; i < source.length(); i++) {
			if (source.charAt(i) == '<') {
				inside = true;
				continue;
			}
			if (source.charAt(i) == '>') {
				inside = false;
				continue;
			}
			if (!inside) {
				result += source.charAt(i);
			}
		}
		
		// Only the exact pair "\n\r" is removed; "\r\n" and single breaks stay.
		result = result.replace("\n\r", "");
		source = result;
        }
		return source;
	}
	

	
	/**
	 * Maps entity names, with '&' and ';', to code points. The map is rebuilt on every call. Every
	 * value is at most 9830, so the later char cast keeps it unchanged. Names are case-sensitive:
	 * "&Agrave;" and "&agrave;" differ.
	 */
	private static HashMap<String, Integer> map() { 
		HashMap<String, Integer> rtn = new HashMap<String, Integer>(); 
		rtn.put("&quot;",Integer.valueOf((int) 34)); 
		rtn.put("&amp;",Integer.valueOf((int) 38)); 
		rtn.put("&apos;",Integer.valueOf((int) 39)); 
		rtn.put("&lt;",Integer.valueOf((int) 60)); 
		rtn.put("&gt;",Integer.valueOf((int) 62)); 
		rtn.put("&nbsp;",Integer.valueOf((int) 160)); 
		rtn.put("&iexcl;",Integer.valueOf((int) 161)); 
		rtn.put("&cent;",Integer.valueOf((int) 162)); 
		rtn.put("&pound;",Integer.valueOf((int) 163)); 
		rtn.put("&curren;",Integer.valueOf((int) 164)); 
		rtn.put("&yen;",Integer.valueOf((int) 165)); 
		rtn.put("&brvbar;",Integer.valueOf((int) 166)); 
		rtn.put("&sect;",Integer.valueOf((int) 167)); 
		rtn.put("&uml;",Integer.valueOf((int) 168)); 
		rtn.put("&copy;",Integer.valueOf((int) 169)); 
		rtn.put("&ordf;",Integer.valueOf((int) 170)); 
		rtn.put("&laquo;",Integer.valueOf((int) 171)); 
		rtn.put("&not;",Integer.valueOf((int) 172)); 
		rtn.put("&shy;",Integer.valueOf((int) 173)); 
		rtn.put("&reg;",Integer.valueOf((int) 174)); 
		rtn.put("&macr;",Integer.valueOf((int) 175)); 
		rtn.put("&deg;",Integer.valueOf((int) 176)); 
		rtn.put("&plusmn;",Integer.valueOf((int) 177)); 
		rtn.put("&sup2;",Integer.valueOf((int) 178)); 
		rtn.put("&sup3;",Integer.valueOf((int) 179)); 
		rtn.put("&acute;",Integer.valueOf((int) 180)); 
		rtn.put("&micro;",Integer.valueOf((int) 181)); 
		rtn.put("&para;",Integer.valueOf((int) 182)); 
		rtn.put("&middot;",Integer.valueOf((int) 183)); 
		rtn.put("&cedil;",Integer.valueOf((int) 184)); 
		rtn.put("&sup1;",Integer.valueOf((int) 185)); 
		rtn.put("&ordm;",Integer.valueOf((int) 186)); 
		rtn.put("&raquo;",Integer.valueOf((int) 187)); 
		rtn.put("&frac14;",Integer.valueOf((int) 188)); 
		rtn.put("&frac12;",Integer.valueOf((int) 189)); 
		rtn.put("&frac34;",Integer.valueOf((int) 190)); 
		rtn.put("&iquest;",Integer.valueOf((int) 191)); 
		rtn.put("&Agrave;",Integer.valueOf((int) 192)); 
		rtn.put("&Aacute;",Integer.valueOf((int) 193)); 
		rtn.put("&Acirc;",Integer.valueOf((int) 194)); 
		rtn.put("&Atilde;",Integer.valueOf((int) 195)); 
		rtn.put("&Auml;",Integer.valueOf((int) 196)); 
		rtn.put("&Aring;",Integer.valueOf((int) 197)); 
		rtn.put("&AElig;",Integer.valueOf((int) 198)); 
		rtn.put("&Ccedil;",Integer.valueOf((int) 199)); 
		rtn.put("&Egrave;",Integer.valueOf((int) 200)); 
		rtn.put("&Eacute;",Integer.valueOf((int) 201)); 
		rtn.put("&Ecirc;",Integer.valueOf((int) 202)); 
		rtn.put("&Euml;",Integer.valueOf((int) 203)); 
		rtn.put("&Igrave;",Integer.valueOf((int) 204)); 
		rtn.put("&Iacute;",Integer.valueOf((int) 205)); 
		rtn.put("&Icirc;",Integer.valueOf((int) 206)); 
		rtn.put("&Iuml;",Integer.valueOf((int) 207)); 
		rtn.put("&ETH;",Integer.valueOf((int) 208)); 
		rtn.put("&Ntilde;",Integer.valueOf((int) 209)); 
		rtn.put("&Ograve;",Integer.valueOf((int) 210)); 
		rtn.put("&Oacute;",Integer.valueOf((int) 211)); 
		rtn.put("&Ocirc;",Integer.valueOf((int) 212)); 
		rtn.put("&Otilde;",Integer.valueOf((int) 213)); 
		rtn.put("&Ouml;",Integer.valueOf((int) 214)); 
		rtn.put("&times;",Integer.valueOf((int) 215)); 
		rtn.put("&Oslash;",Integer.valueOf((int) 216)); 
		rtn.put("&Ugrave;",Integer.valueOf((int) 217)); 
		rtn.put("&Uacute;",Integer.valueOf((int) 218)); 
		rtn.put("&Ucirc;",Integer.valueOf((int) 219)); 
		rtn.put("&Uuml;",Integer.valueOf((int) 220)); 
		rtn.put("&Yacute;",Integer.valueOf((int) 221)); 
		rtn.put("&THORN;",Integer.valueOf((int) 222)); 
		rtn.put("&szlig;",Integer.valueOf((int) 223)); 
		rtn.put("&agrave;",Integer.valueOf((int) 224)); 
		rtn.put("&aacute;",Integer.valueOf((int) 225)); 
		rtn.put("&acirc;",Integer.valueOf((int) 226)); 
		rtn.put("&atilde;",Integer.valueOf((int) 227)); 
		rtn.put("&auml;",Integer.valueOf((int) 228)); 
		rtn.put("&aring;",Integer.valueOf((int) 229)); 
		rtn.put("&aelig;",Integer.valueOf((int) 230)); 
		rtn.put("&ccedil;",Integer.valueOf((int) 231)); 
		rtn.put("&egrave;",Integer.valueOf((int) 232)); 
		rtn.put("&eacute;",Integer.valueOf((int) 233)); 
		rtn.put("&ecirc;",Integer.valueOf((int) 234)); 
		rtn.put("&euml;",Integer.valueOf((int) 235)); 
		rtn.put("&igrave;",Integer.valueOf((int) 236)); 
		rtn.put("&iacute;",Integer.valueOf((int) 237)); 
		rtn.put("&icirc;",Integer.valueOf((int) 238)); 
		rtn.put("&iuml;",Integer.valueOf((int) 239)); 
		rtn.put("&eth;",Integer.valueOf((int) 240)); 
		rtn.put("&ntilde;",Integer.valueOf((int) 241)); 
		rtn.put("&ograve;",Integer.valueOf((int) 242)); 
		rtn.put("&oacute;",Integer.valueOf((int) 243)); 
		rtn.put("&ocirc;",Integer.valueOf((int) 244)); 
		rtn.put("&otilde;",Integer.valueOf((int) 245)); 
		rtn.put("&ouml;",Integer.valueOf((int) 246)); 
		rtn.put("&divide;",Integer.valueOf((int) 247)); 
		rtn.put("&oslash;",Integer.valueOf((int) 248)); 
		rtn.put("&ugrave;",Integer.valueOf((int) 249)); 
		rtn.put("&uacute;",Integer.valueOf((int) 250)); 
		rtn.put("&ucirc;",Integer.valueOf((int) 251)); 
		rtn.put("&uuml;",Integer.valueOf((int) 252)); 
		rtn.put("&yacute;",Integer.valueOf((int) 253)); 
		rtn.put("&thorn;",Integer.valueOf((int) 254)); 
		rtn.put("&yuml;",Integer.valueOf((int) 255)); 
		rtn.put("&OElig;",Integer.valueOf((int) 338)); 
		rtn.put("&oelig;",Integer.valueOf((int) 339)); 
		rtn.put("&Scaron;",Integer.valueOf((int) 352)); 
		rtn.put("&scaron;",Integer.valueOf((int) 353)); 
		rtn.put("&Yuml;",Integer.valueOf((int) 376)); 
		rtn.put("&fnof;",Integer.valueOf((int) 402)); 
		rtn.put("&circ;",Integer.valueOf((int) 710)); 
		rtn.put("&tilde;",Integer.valueOf((int) 732)); 
		rtn.put("&Alpha;",Integer.valueOf((int) 913)); 
		rtn.put("&Beta;",Integer.valueOf((int) 914)); 
		rtn.put("&Gamma;",Integer.valueOf((int) 915)); 
		rtn.put("&Delta;",Integer.valueOf((int) 916)); 
		rtn.put("&Epsilon;",Integer.valueOf((int) 917)); 
		rtn.put("&Zeta;",Integer.valueOf((int) 918)); 
		rtn.put("&Eta;",Integer.valueOf((int) 919)); 
		rtn.put("&Theta;",Integer.valueOf((int) 920)); 
		rtn.put("&Iota;",Integer.valueOf((int) 921)); 
		rtn.put("&Kappa;",Integer.valueOf((int) 922)); 
		rtn.put("&Lambda;",Integer.valueOf((int) 923)); 
		rtn.put("&Mu;",Integer.valueOf((int) 924)); 
		rtn.put("&Nu;",Integer.valueOf((int) 925)); 
		rtn.put("&Xi;",Integer.valueOf((int) 926)); 
		rtn.put("&Omicron;",Integer.valueOf((int) 927)); 
		rtn.put("&Pi;",Integer.valueOf((int) 928)); 
		rtn.put("&Rho;",Integer.valueOf((int) 929)); 
		rtn.put("&Sigma;",Integer.valueOf((int) 931)); 
		rtn.put("&Tau;",Integer.valueOf((int) 932)); 
		rtn.put("&Upsilon;",Integer.valueOf((int) 933)); 
		rtn.put("&Phi;",Integer.valueOf((int) 934)); 
		rtn.put("&Chi;",Integer.valueOf((int) 935)); 
		rtn.put("&Psi;",Integer.valueOf((int) 936)); 
		rtn.put("&Omega;",Integer.valueOf((int) 937)); 
		rtn.put("&alpha;",Integer.valueOf((int) 945)); 
		rtn.put("&beta;",Integer.valueOf((int) 946)); 
		rtn.put("&gamma;",Integer.valueOf((int) 947)); 
		rtn.put("&delta;",Integer.valueOf((int) 948)); 
		rtn.put("&epsilon;",Integer.valueOf((int) 949)); 
		rtn.put("&zeta;",Integer.valueOf((int) 950)); 
		rtn.put("&eta;",Integer.valueOf((int) 951)); 
		rtn.put("&theta;",Integer.valueOf((int) 952)); 
		rtn.put("&iota;",Integer.valueOf((int) 953)); 
		rtn.put("&kappa;",Integer.valueOf((int) 954)); 
		rtn.put("&lambda;",Integer.valueOf((int) 955)); 
		rtn.put("&mu;",Integer.valueOf((int) 956)); 
		rtn.put("&nu;",Integer.valueOf((int) 957)); 
		rtn.put("&xi;",Integer.valueOf((int) 958)); 
		rtn.put("&omicron;",Integer.valueOf((int) 959)); 
		rtn.put("&pi;",Integer.valueOf((int) 960)); 
		rtn.put("&rho;",Integer.valueOf((int) 961)); 
		rtn.put("&sigmaf;",Integer.valueOf((int) 962)); 
		rtn.put("&sigma;",Integer.valueOf((int) 963)); 
		rtn.put("&tau;",Integer.valueOf((int) 964)); 
		rtn.put("&upsilon;",Integer.valueOf((int) 965)); 
		rtn.put("&phi;",Integer.valueOf((int) 966)); 
		rtn.put("&chi;",Integer.valueOf((int) 967)); 
		rtn.put("&psi;",Integer.valueOf((int) 968)); 
		rtn.put("&omega;",Integer.valueOf((int) 969)); 
		rtn.put("&thetasym;",Integer.valueOf((int) 977)); 
		rtn.put("&upsih;",Integer.valueOf((int) 978)); 
		rtn.put("&piv;",Integer.valueOf((int) 982)); 
		rtn.put("&ensp;",Integer.valueOf((int) 8194)); 
		rtn.put("&emsp;",Integer.valueOf((int) 8195)); 
		rtn.put("&thinsp;",Integer.valueOf((int) 8201)); 
		rtn.put("&zwnj;",Integer.valueOf((int) 8204)); 
		rtn.put("&zwj;",Integer.valueOf((int) 8205)); 
		rtn.put("&lrm;",Integer.valueOf((int) 8206)); 
		rtn.put("&rlm;",Integer.valueOf((int) 8207)); 
		rtn.put("&ndash;",Integer.valueOf((int) 8211)); 
		rtn.put("&mdash;",Integer.valueOf((int) 8212)); 
		rtn.put("&lsquo;",Integer.valueOf((int) 8216)); 
		rtn.put("&rsquo;",Integer.valueOf((int) 8217)); 
		rtn.put("&sbquo;",Integer.valueOf((int) 8218)); 
		rtn.put("&ldquo;",Integer.valueOf((int) 8220)); 
		rtn.put("&rdquo;",Integer.valueOf((int) 8221)); 
		rtn.put("&bdquo;",Integer.valueOf((int) 8222)); 
		rtn.put("&dagger;",Integer.valueOf((int) 8224)); 
		rtn.put("&Dagger;",Integer.valueOf((int) 8225)); 
		rtn.put("&bull;",Integer.valueOf((int) 8226)); 
		rtn.put("&hellip;",Integer.valueOf((int) 8230)); 
		rtn.put("&permil;",Integer.valueOf((int) 8240)); 
		rtn.put("&prime;",Integer.valueOf((int) 8242)); 
		rtn.put("&Prime;",Integer.valueOf((int) 8243)); 
		rtn.put("&lsaquo;",Integer.valueOf((int) 8249)); 
		rtn.put("&rsaquo;",Integer.valueOf((int) 8250)); 
		rtn.put("&oline;",Integer.valueOf((int) 8254)); 
		rtn.put("&frasl;",Integer.valueOf((int) 8260)); 
		rtn.put("&euro;",Integer.valueOf((int) 8364)); 
		rtn.put("&image;",Integer.valueOf((int) 8465)); 
		rtn.put("&weierp;",Integer.valueOf((int) 8472)); 
		rtn.put("&real;",Integer.valueOf((int) 8476)); 
		rtn.put("&trade;",Integer.valueOf((int) 8482)); 
		rtn.put("&alefsym;",Integer.valueOf((int) 8501)); 
		rtn.put("&larr;",Integer.valueOf((int) 8592)); 
		rtn.put("&uarr;",Integer.valueOf((int) 8593)); 
		rtn.put("&rarr;",Integer.valueOf((int) 8594)); 
		rtn.put("&darr;",Integer.valueOf((int) 8595)); 
		rtn.put("&harr;",Integer.valueOf((int) 8596)); 
		rtn.put("&crarr;",Integer.valueOf((int) 8629)); 
		rtn.put("&lArr;",Integer.valueOf((int) 8656)); 
		rtn.put("&uArr;",Integer.valueOf((int) 8657)); 
		rtn.put("&rArr;",Integer.valueOf((int) 8658)); 
		rtn.put("&dArr;",Integer.valueOf((int) 8659)); 
		rtn.put("&hArr;",Integer.valueOf((int) 8660)); 
		rtn.put("&forall;",Integer.valueOf((int) 8704)); 
		rtn.put("&part;",Integer.valueOf((int) 8706)); 
		rtn.put("&exist;",Integer.valueOf((int) 8707)); 
		rtn.put("&empty;",Integer.valueOf((int) 8709)); 
		rtn.put("&nabla;",Integer.valueOf((int) 8711)); 
		rtn.put("&isin;",Integer.valueOf((int) 8712)); 
		rtn.put("&notin;",Integer.valueOf((int) 8713)); 
		rtn.put("&ni;",Integer.valueOf((int) 8715)); 
		rtn.put("&prod;",Integer.valueOf((int) 8719)); 
		rtn.put("&sum;",Integer.valueOf((int) 8721)); 
		rtn.put("&minus;",Integer.valueOf((int) 8722)); 
		rtn.put("&lowast;",Integer.valueOf((int) 8727)); 
		rtn.put("&radic;",Integer.valueOf((int) 8730)); 
		rtn.put("&prop;",Integer.valueOf((int) 8733)); 
		rtn.put("&infin;",Integer.valueOf((int) 8734)); 
		rtn.put("&ang;",Integer.valueOf((int) 8736)); 
		rtn.put("&and;",Integer.valueOf((int) 8743)); 
		rtn.put("&or;",Integer.valueOf((int) 8744)); 
		rtn.put("&cap;",Integer.valueOf((int) 8745)); 
		rtn.put("&cup;",Integer.valueOf((int) 8746)); 
		rtn.put("&int;",Integer.valueOf((int) 8747)); 
		rtn.put("&there4;",Integer.valueOf((int) 8756)); 
		rtn.put("&sim;",Integer.valueOf((int) 8764)); 
		rtn.put("&cong;",Integer.valueOf((int) 8773)); 
		rtn.put("&asymp;",Integer.valueOf((int) 8776)); 
		rtn.put("&ne;",Integer.valueOf((int) 8800)); 
		rtn.put("&equiv;",Integer.valueOf((int) 8801)); 
		rtn.put("&le;",Integer.valueOf((int) 8804)); 
		rtn.put("&ge;",Integer.valueOf((int) 8805)); 
		rtn.put("&sub;",Integer.valueOf((int) 8834)); 
		rtn.put("&sup;",Integer.valueOf((int) 8835)); 
		rtn.put("&nsub;",Integer.valueOf((int) 8836)); 
		rtn.put("&sube;",Integer.valueOf((int) 8838)); 
		rtn.put("&supe;",Integer.valueOf((int) 8839)); 
		rtn.put("&oplus;",Integer.valueOf((int) 8853)); 
		rtn.put("&otimes;",Integer.valueOf((int) 8855)); 
		rtn.put("&perp;",Integer.valueOf((int) 8869)); 
		rtn.put("&sdot;",Integer.valueOf((int) 8901)); 
		rtn.put("&lceil;",Integer.valueOf((int) 8968)); 
		rtn.put("&rceil;",Integer.valueOf((int) 8969)); 
		rtn.put("&lfloor;",Integer.valueOf((int) 8970)); 
		rtn.put("&rfloor;",Integer.valueOf((int) 8971)); 
		rtn.put("&lang;",Integer.valueOf((int) 9001)); 
		rtn.put("&rang;",Integer.valueOf((int) 9002)); 
		rtn.put("&loz;",Integer.valueOf((int) 9674)); 
		rtn.put("&spades;",Integer.valueOf((int) 9824)); 
		rtn.put("&clubs;",Integer.valueOf((int) 9827)); 
		rtn.put("&hearts;",Integer.valueOf((int) 9829)); 
		rtn.put("&diams;",Integer.valueOf((int) 9830)); 
		return rtn; 
	} 
	
	/**
	 * Decodes named entities, decimal ones like "&#65;" and hex ones like "&#x41;". Null gives
	 * null, and text with no '&' is returned unchanged.
	 */
	public static String UnescapeHtml(String html) {   

		String escapeString = "";
		String entity = "";
		
		String test =html;
		if (html==null){ 
			return null;
		} 

		if (html.contains("&")) {
			// Scanning starts at the last '&' and moves left. A replacement only changes the text
			// at and after subrange, so the positions of the ampersands still to be visited stay
			// valid.
			int subrange = html.lastIndexOf("&");
			
			do {
				int semiColonIndex = html.indexOf(";", subrange);
				if (semiColonIndex != -1) {
					escapeString = html.substring(subrange, semiColonIndex+1);

					// Length counts '&' and ';', so only 4 to 10 chars qualify: "&lt;" is 4,
					// "&thetasym;" is 10. Anything shorter or longer is left as written.
					if (escapeString.length() > 3 && escapeString.length() < 11) {
						if (escapeString.charAt(1) == '#') {
							
							char char2 = escapeString.charAt(2);
							if (char2 == 'x' || char2 == 'X') {
								entity = escapeString.substring(3, escapeString.length()-1);
								// A body that is not hex makes parseInt throw, and the exception
								// reaches the caller; the decimal branch behaves the same way.
								int code = Integer.parseInt(entity, 16);
								char uchar = (char)code;
								html =  html.substring(0, subrange) + uchar + html.substring(semiColonIndex + 1);							
		
							}
							else {
								int code;
								String numberSequence = escapeString.substring(2, escapeString.length()-1);
								
								code = Integer.parseInt(numberSequence);
								char uchar = (char)code;
								html =  html.substring(0, subrange) + uchar + html.substring(semiColonIndex+1);							
								
							} 
						}
						else {
							// Unknown names are left in the text as written.
							if (map().containsKey(escapeString)) {
								int code = map().get(escapeString).intValue();
								char uchar = (char)code;
								html =  html.substring(0, subrange) + uchar + html.substring(semiColonIndex+1);
							}
						}

					}
					// Searching from subrange - 1 finds the next '&' to the left. When subrange is
					// 0 this gives -1 and ends the loop.
					subrange = html.lastIndexOf("&", subrange - 1);
				}
				else {
					subrange = html.lastIndexOf("&", subrange - 1);
				}
			} while (subrange != -1);
			
			//the decoding process might introduce further entities; only recurse
			//when something was decoded, otherwise the same text would recurse forever
			int amp = html.indexOf("&"); 
			int sem = html.indexOf(";" ,amp);
			// One pass can expose a new entity: "&amp;lt;" becomes "&lt;" here, and the recursive
			// call turns it into "<". Only the first '&' and the ';' after it are tested to decide
			// whether to recurse.
			if (!html.equals(test) && amp != -1 && sem != -1 && sem-amp < 8) { 
				html = UnescapeHtml(html); 
			} 

		} 
		return html; 
	}

}
