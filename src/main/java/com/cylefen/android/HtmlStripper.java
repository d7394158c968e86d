/*
 * Turns HTML snippets into plain display text. StripTagsCharArray cuts out <style> blocks and
 * every character from '<' through the next '>'. UnescapeHtml replaces named, decimal and hex
 * character references with the characters they stand for, looking named ones up in the table that
 * map() rebuilds for each candidate it checks. Both methods are static and keep no state between
 * calls. UnescapeHtml calls itself again when a pass changed the text and a short '&'-to-';' span
 * remains, so entities revealed by decoding also get decoded.
 */
package com.cylefen.android;

import java.util.HashMap;

public class HtmlStripper {
	
	
	/**
	 * Null is returned as is. Tags are dropped with no regard for quotes or nesting, so a '>'
	 * inside an attribute value ends the tag early, and text after a '<' that is never closed is
	 * dropped.
	 */
	public static String StripTagsCharArray(String source)
	{
		if (source != null) {
            // Each pass cuts from the first "<style" through the end of the first "</style>", so
            // several style blocks go one per pass before the tag scan runs.
            while (source.contains("<style"))
            {
                int startStyle = source.indexOf("<style");
                // Adding the tag's length puts endStyle just past the '>' of "</style>"; for
                // "x<style>p{}</style>y" the result is "xy".
                int endStyle = source.indexOf("</style>") + "</style>".length();
                source = source.substring(0, startStyle) + source.substring(endStyle);
                
            }
		
		String result = "";

		// Iterate over the string, only copying values that are
		// outside of a < > fence.
		boolean inside = false;
		// Example: "a<b>bold</b>!" gives "abold!". Both fence characters are always dropped, so a
		// lone '>' in plain text also goes: "2 > 1" gives "2  1".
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
		
		// Removes only the exact pair "\n\r"; "\r\n" pairs and single newlines stay.
		result = result.replace("\n\r", "");
		// Reassigning source lets the one return below serve both the null case and the stripped
		// case.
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
		// Values run in ascending order from here to the end of the table, which makes a gap or a
		// duplicate easy to spot when editing it.
		rtn.put("&quot;",Integer.valueOf(34)); 
		rtn.put("&amp;",Integer.valueOf(38)); 
		rtn.put("&apos;",Integer.valueOf(39)); 
		rtn.put("&lt;",Integer.valueOf(60)); 
		rtn.put("&gt;",Integer.valueOf(62)); 
		rtn.put("&nbsp;",Integer.valueOf(160)); 
		rtn.put("&iexcl;",Integer.valueOf(161)); 
		rtn.put("&cent;",Integer.valueOf(162)); 
		rtn.put("&pound;",Integer.valueOf(163)); 
		rtn.put("&curren;",Integer.valueOf(164)); 
		rtn.put("&yen;",Integer.valueOf(165)); 
		rtn.put("&brvbar;",Integer.valueOf(166)); 
		rtn.put("&sect;",Integer.valueOf(167)); 
		rtn.put("&uml;",Integer.valueOf(168)); 
		rtn.put("&copy;",Integer.valueOf(169)); 
		rtn.put("&ordf;",Integer.valueOf(170)); 
		rtn.put("&laquo;",Integer.valueOf(171)); 
		rtn.put("&not;",Integer.valueOf(172)); 
		rtn.put("&shy;",Integer.valueOf(173)); 
		rtn.put("&reg;",Integer.valueOf(174)); 
		rtn.put("&macr;",Integer.valueOf(175)); 
		rtn.put("&deg;",Integer.valueOf(176)); 
		rtn.put("&plusmn;",Integer.valueOf(177)); 
		rtn.put("&sup2;",Integer.valueOf(178)); 
		rtn.put("&sup3;",Integer.valueOf(179)); 
		rtn.put("&acute;",Integer.valueOf(180)); 
		rtn.put("&micro;",Integer.valueOf(181)); 
		rtn.put("&para;",Integer.valueOf(182)); 
		rtn.put("&middot;",Integer.valueOf(183)); 
		rtn.put("&cedil;",Integer.valueOf(184)); 
		rtn.put("&sup1;",Integer.valueOf(185)); 
		rtn.put("&ordm;",Integer.valueOf(186)); 
		rtn.put("&raquo;",Integer.valueOf(187)); 
		rtn.put("&frac14;",Integer.valueOf(188)); 
		rtn.put("&frac12;",Integer.valueOf(189)); 
		rtn.put("&frac34;",Integer.valueOf(190)); 
		rtn.put("&iquest;",Integer.valueOf(191)); 
		rtn.put("&Agrave;",Integer.valueOf(192)); 
		rtn.put("&Aacute;",Integer.valueOf(193)); 
		rtn.put("&Acirc;",Integer.valueOf(194)); 
		rtn.put("&Atilde;",Integer.valueOf(195)); 
		rtn.put("&Auml;",Integer.valueOf(196)); 
		rtn.put("&Aring;",Integer.valueOf(197)); 
		rtn.put("&AElig;",Integer.valueOf(198)); 
		rtn.put("&Ccedil;",Integer.valueOf(199)); 
		rtn.put("&Egrave;",Integer.valueOf(200)); 
		rtn.put("&Eacute;",Integer.valueOf(201)); 
		rtn.put("&Ecirc;",Integer.valueOf(202)); 
		rtn.put("&Euml;",Integer.valueOf(203)); 
		rtn.put("&Igrave;",Integer.valueOf(204)); 
		rtn.put("&Iacute;",Integer.valueOf(205)); 
		rtn.put("&Icirc;",Integer.valueOf(206)); 
		rtn.put("&Iuml;",Integer.valueOf(207)); 
		rtn.put("&ETH;",Integer.valueOf(208)); 
		rtn.put("&Ntilde;",Integer.valueOf(209)); 
		rtn.put("&Ograve;",Integer.valueOf(210)); 
		rtn.put("&Oacute;",Integer.valueOf(211)); 
		rtn.put("&Ocirc;",Integer.valueOf(212)); 
		rtn.put("&Otilde;",Integer.valueOf(213)); 
		rtn.put("&Ouml;",Integer.valueOf(214)); 
		rtn.put("&times;",Integer.valueOf(215)); 
		rtn.put("&Oslash;",Integer.valueOf(216)); 
		rtn.put("&Ugrave;",Integer.valueOf(217)); 
		rtn.put("&Uacute;",Integer.valueOf(218)); 
		rtn.put("&Ucirc;",Integer.valueOf(219)); 
		rtn.put("&Uuml;",Integer.valueOf(220)); 
		rtn.put("&Yacute;",Integer.valueOf(221)); 
		rtn.put("&THORN;",Integer.valueOf(222)); 
		rtn.put("&szlig;",Integer.valueOf(223)); 
		rtn.put("&agrave;",Integer.valueOf(224)); 
		rtn.put("&aacute;",Integer.valueOf(225)); 
		rtn.put("&acirc;",Integer.valueOf(226)); 
		rtn.put("&atilde;",Integer.valueOf(227)); 
		rtn.put("&auml;",Integer.valueOf(228)); 
		rtn.put("&aring;",Integer.valueOf(229)); 
		rtn.put("&aelig;",Integer.valueOf(230)); 
		rtn.put("&ccedil;",Integer.valueOf(231)); 
		rtn.put("&egrave;",Integer.valueOf(232)); 
		rtn.put("&eacute;",Integer.valueOf(233)); 
		rtn.put("&ecirc;",Integer.valueOf(234)); 
		rtn.put("&euml;",Integer.valueOf(235)); 
		rtn.put("&igrave;",Integer.valueOf(236)); 
		rtn.put("&iacute;",Integer.valueOf(237)); 
		rtn.put("&icirc;",Integer.valueOf(238)); 
		rtn.put("&iuml;",Integer.valueOf(239)); 
		rtn.put("&eth;",Integer.valueOf(240)); 
		rtn.put("&ntilde;",Integer.valueOf(241)); 
		rtn.put("&ograve;",Integer.valueOf(242)); 
		rtn.put("&oacute;",Integer.valueOf(243)); 
		rtn.put("&ocirc;",Integer.valueOf(244)); 
		rtn.put("&otilde;",Integer.valueOf(245)); 
		rtn.put("&ouml;",Integer.valueOf(246)); 
		rtn.put("&divide;",Integer.valueOf(247)); 
		rtn.put("&oslash;",Integer.valueOf(248)); 
		rtn.put("&ugrave;",Integer.valueOf(249)); 
		rtn.put("&uacute;",Integer.valueOf(250)); 
		rtn.put("&ucirc;",Integer.valueOf(251)); 
		rtn.put("&uuml;",Integer.valueOf(252)); 
		rtn.put("&yacute;",Integer.valueOf(253)); 
		rtn.put("&thorn;",Integer.valueOf(254)); 
		rtn.put("&yuml;",Integer.valueOf(255)); 
		rtn.put("&OElig;",Integer.valueOf(338)); 
		rtn.put("&oelig;",Integer.valueOf(339)); 
		rtn.put("&Scaron;",Integer.valueOf(352)); 
		rtn.put("&scaron;",Integer.valueOf(353)); 
		rtn.put("&Yuml;",Integer.valueOf(376)); 
		rtn.put("&fnof;",Integer.valueOf(402)); 
		rtn.put("&circ;",Integer.valueOf(710)); 
		rtn.put("&tilde;",Integer.valueOf(732)); 
		rtn.put("&Alpha;",Integer.valueOf(913)); 
		rtn.put("&Beta;",Integer.valueOf(914)); 
		rtn.put("&Gamma;",Integer.valueOf(915)); 
		rtn.put("&Delta;",Integer.valueOf(916)); 
		rtn.put("&Epsilon;",Integer.valueOf(917)); 
		rtn.put("&Zeta;",Integer.valueOf(918)); 
		rtn.put("&Eta;",Integer.valueOf(919)); 
		rtn.put("&Theta;",Integer.valueOf(920)); 
		rtn.put("&Iota;",Integer.valueOf(921)); 
		rtn.put("&Kappa;",Integer.valueOf(922)); 
		rtn.put("&Lambda;",Integer.valueOf(923)); 
		rtn.put("&Mu;",Integer.valueOf(924)); 
		rtn.put("&Nu;",Integer.valueOf(925)); 
		rtn.put("&Xi;",Integer.valueOf(926)); 
		rtn.put("&Omicron;",Integer.valueOf(927)); 
		rtn.put("&Pi;",Integer.valueOf(928)); 
		rtn.put("&Rho;",Integer.valueOf(929)); 
		rtn.put("&Sigma;",Integer.valueOf(931)); 
		rtn.put("&Tau;",Integer.valueOf(932)); 
		rtn.put("&Upsilon;",Integer.valueOf(933)); 
		rtn.put("&Phi;",Integer.valueOf(934)); 
		rtn.put("&Chi;",Integer.valueOf(935)); 
		rtn.put("&Psi;",Integer.valueOf(936)); 
		rtn.put("&Omega;",Integer.valueOf(937)); 
		rtn.put("&alpha;",Integer.valueOf(945)); 
		rtn.put("&beta;",Integer.valueOf(946)); 
		rtn.put("&gamma;",Integer.valueOf(947)); 
		rtn.put("&delta;",Integer.valueOf(948)); 
		rtn.put("&epsilon;",Integer.valueOf(949)); 
		rtn.put("&zeta;",Integer.valueOf(950)); 
		rtn.put("&eta;",Integer.valueOf(951)); 
		rtn.put("&theta;",Integer.valueOf(952)); 
		rtn.put("&iota;",Integer.valueOf(953)); 
		rtn.put("&kappa;",Integer.valueOf(954)); 
		rtn.put("&lambda;",Integer.valueOf(955)); 
		rtn.put("&mu;",Integer.valueOf(956)); 
		rtn.put("&nu;",Integer.valueOf(957)); 
		rtn.put("&xi;",Integer.valueOf(958)); 
		rtn.put("&omicron;",Integer.valueOf(959)); 
		rtn.put("&pi;",Integer.valueOf(960)); 
		rtn.put("&rho;",Integer.valueOf(961)); 
		rtn.put("&sigmaf;",Integer.valueOf(962)); 
		rtn.put("&sigma;",Integer.valueOf(963)); 
		rtn.put("&tau;",Integer.valueOf(964)); 
		rtn.put("&upsilon;",Integer.valueOf(965)); 
		rtn.put("&phi;",Integer.valueOf(966)); 
		rtn.put("&chi;",Integer.valueOf(967)); 
		rtn.put("&psi;",Integer.valueOf(968)); 
		rtn.put("&omega;",Integer.valueOf(969)); 
		rtn.put("&thetasym;",Integer.valueOf(977)); 
		rtn.put("&upsih;",Integer.valueOf(978)); 
		rtn.put("&piv;",Integer.valueOf(982)); 
		rtn.put("&ensp;",Integer.valueOf(8194)); 
		rtn.put("&emsp;",Integer.valueOf(8195)); 
		rtn.put("&thinsp;",Integer.valueOf(8201)); 
		rtn.put("&zwnj;",Integer.valueOf(8204)); 
		rtn.put("&zwj;",Integer.valueOf(8205)); 
		rtn.put("&lrm;",Integer.valueOf(8206)); 
		rtn.put("&rlm;",Integer.valueOf(8207)); 
		rtn.put("&ndash;",Integer.valueOf(8211)); 
		rtn.put("&mdash;",Integer.valueOf(8212)); 
		rtn.put("&lsquo;",Integer.valueOf(8216)); 
		rtn.put("&rsquo;",Integer.valueOf(8217)); 
		rtn.put("&sbquo;",Integer.valueOf(8218)); 
		rtn.put("&ldquo;",Integer.valueOf(8220)); 
		rtn.put("&rdquo;",Integer.valueOf(8221)); 
		rtn.put("&bdquo;",Integer.valueOf(8222)); 
		rtn.put("&dagger;",Integer.valueOf(8224)); 
		rtn.put("&Dagger;",Integer.valueOf(8225)); 
		rtn.put("&bull;",Integer.valueOf(8226)); 
		rtn.put("&hellip;",Integer.valueOf(8230)); 
		rtn.put("&permil;",Integer.valueOf(8240)); 
		rtn.put("&prime;",Integer.valueOf(8242)); 
		rtn.put("&Prime;",Integer.valueOf(8243)); 
		rtn.put("&lsaquo;",Integer.valueOf(8249)); 
		rtn.put("&rsaquo;",Integer.valueOf(8250)); 
		rtn.put("&oline;",Integer.valueOf(8254)); 
		rtn.put("&frasl;",Integer.valueOf(8260)); 
		rtn.put("&euro;",Integer.valueOf(8364)); 
		rtn.put("&image;",Integer.valueOf(8465)); 
		rtn.put("&weierp;",Integer.valueOf(8472)); 
		rtn.put("&real;",Integer.valueOf(8476)); 
		rtn.put("&trade;",Integer.valueOf(8482)); 
		rtn.put("&alefsym;",Integer.valueOf(8501)); 
		rtn.put("&larr;",Integer.valueOf(8592)); 
		rtn.put("&uarr;",Integer.valueOf(8593)); 
		rtn.put("&rarr;",Integer.valueOf(8594)); 
		rtn.put("&darr;",Integer.valueOf(8595)); 
		rtn.put("&harr;",Integer.valueOf(8596)); 
		rtn.put("&crarr;",Integer.valueOf(8629)); 
		rtn.put("&lArr;",Integer.valueOf(8656)); 
		rtn.put("&uArr;",Integer.valueOf(8657)); 
		rtn.put("&rArr;",Integer.valueOf(8658)); 
		rtn.put("&dArr;",Integer.valueOf(8659)); 
		rtn.put("&hArr;",Integer.valueOf(8660)); 
		rtn.put("&forall;",Integer.valueOf(8704)); 
		rtn.put("&part;",Integer.valueOf(8706)); 
		rtn.put("&exist;",Integer.valueOf(8707)); 
		rtn.put("&empty;",Integer.valueOf(8709)); 
		rtn.put("&nabla;",Integer.valueOf(8711)); 
		rtn.put("&isin;",Integer.valueOf(8712)); 
		rtn.put("&notin;",Integer.valueOf(8713)); 
		rtn.put("&ni;",Integer.valueOf(8715)); 
		rtn.put("&prod;",Integer.valueOf(8719)); 
		rtn.put("&sum;",Integer.valueOf(8721)); 
		rtn.put("&minus;",Integer.valueOf(8722)); 
		rtn.put("&lowast;",Integer.valueOf(8727)); 
		rtn.put("&radic;",Integer.valueOf(8730)); 
		rtn.put("&prop;",Integer.valueOf(8733)); 
		rtn.put("&infin;",Integer.valueOf(8734)); 
		rtn.put("&ang;",Integer.valueOf(8736)); 
		rtn.put("&and;",Integer.valueOf(8743)); 
		rtn.put("&or;",Integer.valueOf(8744)); 
		rtn.put("&cap;",Integer.valueOf(8745)); 
		rtn.put("&cup;",Integer.valueOf(8746)); 
		rtn.put("&int;",Integer.valueOf(8747)); 
		rtn.put("&there4;",Integer.valueOf(8756)); 
		rtn.put("&sim;",Integer.valueOf(8764)); 
		rtn.put("&cong;",Integer.valueOf(8773)); 
		rtn.put("&asymp;",Integer.valueOf(8776)); 
		rtn.put("&ne;",Integer.valueOf(8800)); 
		rtn.put("&equiv;",Integer.valueOf(8801)); 
		rtn.put("&le;",Integer.valueOf(8804)); 
		rtn.put("&ge;",Integer.valueOf(8805)); 
		rtn.put("&sub;",Integer.valueOf(8834)); 
		rtn.put("&sup;",Integer.valueOf(8835)); 
		rtn.put("&nsub;",Integer.valueOf(8836)); 
		rtn.put("&sube;",Integer.valueOf(8838)); 
		rtn.put("&supe;",Integer.valueOf(8839)); 
		rtn.put("&oplus;",Integer.valueOf(8853)); 
		rtn.put("&otimes;",Integer.valueOf(8855)); 
		rtn.put("&perp;",Integer.valueOf(8869)); 
		rtn.put("&sdot;",Integer.valueOf(8901)); 
		rtn.put("&lceil;",Integer.valueOf(8968)); 
		rtn.put("&rceil;",Integer.valueOf(8969)); 
		rtn.put("&lfloor;",Integer.valueOf(8970)); 
		rtn.put("&rfloor;",Integer.valueOf(8971)); 
		rtn.put("&lang;",Integer.valueOf(9001)); 
		rtn.put("&rang;",Integer.valueOf(9002)); 
		rtn.put("&loz;",Integer.valueOf(9674)); 
		rtn.put("&spades;",Integer.valueOf(9824)); 
		rtn.put("&clubs;",Integer.valueOf(9827)); 
		rtn.put("&hearts;",Integer.valueOf(9829)); 
		rtn.put("&diams;",Integer.valueOf(9830)); 
		// Returns a new map each time, so a caller can change it without affecting later calls.
		return rtn; 
	} 
	
	/**
	 * Decodes named entities, decimal ones like "&#65;" and hex ones like "&#x41;". Null gives
	 * null, and text with no '&' is returned unchanged.
	 */
	public static String UnescapeHtml(String html) {   

		String escapeString = "";
		String entity = "";
		
		// test keeps the input so the end of the method can compare contents and tell whether this
		// pass decoded anything.
		String test =html;
		if (html==null){ 
			return null;
		} 

		if (html.contains("&")) {
			// Scanning goes from the last '&' leftward. Each replacement changes only text at or
			// after subrange, so the positions of the '&' characters still to visit stay valid.
			int subrange = html.lastIndexOf("&");
			
			do {
				// The candidate runs from this '&' to the nearest ';' after it, even across other
				// text: "&a b;" is 5 characters long, so it is checked, and it stays as written
				// when it is not in the map.
				int semiColonIndex = html.indexOf(";", subrange);
				if (semiColonIndex != -1) {
					escapeString = html.substring(subrange, semiColonIndex+1);

					// Length counts '&' and ';', so only 4 to 10 chars qualify: "&lt;" is 4,
					// "&thetasym;" is 10. Anything shorter or longer is left as written.
					if (escapeString.length() > 3 && escapeString.length() < 11) {
						// charAt(1) and charAt(2) are in range because the candidate has at least
						// 4 characters.
						if (escapeString.charAt(1) == '#') {
							
							// Hex example: "&#x41;" gives entity "41", which parses in base 16 to
							// 65, and the whole six-character candidate becomes 'A'.
							char char2 = escapeString.charAt(2);
							if (char2 == 'x' || char2 == 'X') {
								entity = escapeString.substring(3, escapeString.length()-1);
								// An empty or non-hex body, as in "&#x;" or "&#xzz;", makes
								// parseInt throw NumberFormatException, and nothing here catches
								// it.
								int code = Integer.parseInt(entity, 16);
								char uchar = (char)code;
								html =  html.substring(0, subrange) + uchar + html.substring(semiColonIndex + 1);							
		
							}
							else {
								int code;
								// Decimal example: "&#65;" gives "65", so 'A'. The length limit
								// allows at most seven digits, and a non-digit body such as
								// "&#ab;" throws NumberFormatException just as the hex branch
								// does.
								String numberSequence = escapeString.substring(2, escapeString.length()-1);
								
								code = Integer.parseInt(numberSequence);
								char uchar = (char)code;
								html =  html.substring(0, subrange) + uchar + html.substring(semiColonIndex+1);							
								
							} 
						}
						else {
							// Names missing from the table, including ones with the wrong letter
							// case, are skipped and stay in the text as written.
							if (map().containsKey(escapeString)) {
								int code = map().get(escapeString).intValue();
								char uchar = (char)code;
								// The replacement is one character, so only text to the right of
								// subrange moves; the next leftward search is unaffected.
								html =  html.substring(0, subrange) + uchar + html.substring(semiColonIndex+1);
							}
						}

					}
					// Searching from subrange - 1 always moves strictly left. At subrange 0 the
					// search starts at -1, lastIndexOf returns -1, and the loop ends.
					subrange = html.lastIndexOf("&", subrange - 1);
				}
				else {
					// With no ';' after this '&' it stays as is; an earlier '&' can still pair
					// with a ';' that lies between the two.
					subrange = html.lastIndexOf("&", subrange - 1);
				}
			} while (subrange != -1);
			
			//the decoding process might introduce further entities; only recurse
			//when something was decoded, otherwise the same text would recurse forever
			int amp = html.indexOf("&"); 
			// One-pass example: "a &lt; b &amp; c" decodes "&amp;" at index 9, then "&lt;" at 2,
			// giving "a < b & c". The first '&' is now at 6 with no ';' after it, so there is no
			// recursion.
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
