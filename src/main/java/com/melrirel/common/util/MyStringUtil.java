/*
 * Static string helpers: quoting for SQL and HTML, regex checks for e-mail, phone and URL formats,
 * lookup and replacement of self-closing img tags, hex conversion of byte arrays, and stripping
 * HTML down to text. The class holds no state, and patterns are compiled on every call rather than
 * cached. replaceIllegalEmailCharacter is the one chained path: it removes whitespace, then
 * replaces the full-width @ and 。, then converts full-width characters to half-width, each step
 * taking the previous step's output.
 */
package com.melrirel.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyStringUtil {
	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil; null is returned as null.
	 */
	public static String escapeSql(String str) {
		return str == null ? null : str.replaceAll("'", "''");
	}
	
	/**
	 * Only < and > are replaced with entities; every other character, including & and quotes, is
	 * kept as is, and null is returned unchanged.
	 */
	public static String escapeHtml(String content)
	{
		if (content != null)
		{
			content=content.replaceAll("<", "&lt;");
			content=content.replaceAll(">", "&gt;");
		}
		return content;

	}
	
	/** 判断是否为合法的电子邮件地址 */
	public static boolean isLegalEmail(String email)
	{
		boolean bisLegalEmail=false; 
		if (email==null)
		{
			bisLegalEmail=false;	// 非法
		}
		else
		{
			Pattern p=null;
			Matcher m=null;

			p=Pattern.compile("^[\\w]+[\\w\\+\\-\\.]*@[\\w]+([\\.\\-][\\w]+)*$");
			m=p.matcher(email);
			bisLegalEmail=m.find();
		}
		return bisLegalEmail;
	}
	
	/** 判断是否为图片标签 */
	public static boolean containsImage(String content) {
		// Matches a self-closing img tag whose src directly follows img, with optional double
		// quotes; content must not be null, since Pattern.matcher rejects null.
		Pattern p = Pattern.compile("<img\\s+src=[\"]?([^\"]+)[\"]?[\\s]*/>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(content);
		return m.find();
	}
	
	public static String getImageUrl(String content){
		Pattern p = Pattern.compile("<img\\s+src=[\"]?([^\"]+)[\"]?[\\s]*/>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(content);
		// Returns group 1 of the first matching tag, so <img src="a.png"/> yields a.png; null when
		// no tag matches.
		return m.find() ? m.group(1) : null;
	}
	
	/** 过滤图片标签 */
	public static String filterOutImageTag(String content) {
		if (content == null) {
			return null;
		}
		
		Pattern p = Pattern.compile("<img\\s+src=[\"]?([^\"]+)[\"]?[\\s]*/>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(content);
		// replaceAll resets the matcher before scanning, so the tag already found here is replaced
		// as well; the check only avoids rebuilding the string when there is no tag.
		if (m.find()) {
			// replaceAll swaps each matching tag for the notice text followed by that tag's own
			// URL.
			content = m.replaceAll(" [图片无法显示，请更新到新版查阅]\n$1");
		}
		return content;
	}
	
	/** 对电子信箱进行处理，(1)去除空格、回车符、换行符、tab符；(2)将全角情况下的@、。变换成半角；(3)将全角字符全部转换为半角字符 */
	public static String replaceIllegalEmailCharacter(String originStr){
		return MyStringUtil.toSemiangle(MyStringUtil.replaceAtDotCharacter(MyStringUtil.replaceSpaceTabEnter(originStr)));
	}
	
	public static String toSemiangle(String src) {
		    // Works on a new char array, so src itself is not changed; src must not be null.
		    char[] c = src.toCharArray();
		    for (int i = 0; i < c.length; i++) {
		      if (c[i] == '\u3000') {
		        c[i] = ' ';
		      } else if (c[i] > '\uff00' && c[i] < '\uff5f') {
		        // U+FF01 to U+FF5E shift down by 65248 (0xFEE0) onto U+0021 to U+007E, so
		        // full-width A (U+FF21) becomes A (U+0041); the ideographic space U+3000 lies
		        // outside that block and is mapped separately above.
		        c[i] -= 65248;
		      }
		    }
		    return new String(c);
	}
	
	/** 将全角情况下的@、。变换成半角 */
	public static String replaceAtDotCharacter(String originStr){
		if(originStr == null){
			return null;
		}
		
		originStr = originStr.replaceAll("＠", "@");
		// U+3002 lies outside the block toSemiangle shifts, so only this replacement turns it into
		// a dot; ＠ would also be converted by toSemiangle.
		originStr = originStr.replaceAll("。", ".");
		
		return originStr;
	}
	
	/** 去除所有空格、回车符、换行符、tab符 */
	public static String replaceSpaceTabEnter(String originStr){
		if(originStr == null){
			return null;
		}
		
		String dest="";
		// \s alone covers ASCII space, tab, CR, LF, form feed and vertical tab, so "a b\tc"
		// becomes "abc".
		Pattern p= Pattern.compile("\\s|\\t|\\r|\\n");
		Matcher m=p.matcher(originStr);
		dest=m.replaceAll("");
		return dest;
	}
	
	/** 去除tab符、回车符、换行符、换页符 */
	public static String replaceTabEnter(String originStr){
		if(originStr == null){
			return null;
		}
		
		String dest="";
		// Unlike replaceSpaceTabEnter, ordinary spaces stay: "a b\tc" becomes "a bc".
		Pattern p= Pattern.compile("\t|\r|\n|\f");
		Matcher m=p.matcher(originStr);
		dest=m.replaceAll("");
		return dest;
	}
	
	/** 判断手机号码是否合法（13x、15x（154除外）、180、185至189开头的11位号码） */ 
	public static boolean isLegalPhone(String snsId){
		// matches() requires the whole string: a three-digit prefix then exactly eight digits, 11
		// in all, so 13912345678 passes and 15412345678 fails; snsId must not be null.
		Pattern p=Pattern.compile("^((13\\d)|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m=p.matcher(snsId);
		return m.matches();
	}
	
	public static boolean contains(String targetWord, String[] reservedWords) {
		boolean b = false;
		
		// A null or empty target, or a null array, gives false without scanning.
		if (isNullOrEmpty(targetWord) || reservedWords == null) {
			return b;
		}
		
		for(int i = 0; i < reservedWords.length; i++) {
			// A substring test that stops at the first hit, so target "badword" matches reserved
			// "bad"; array elements must not be null, since String.contains rejects null.
			if (targetWord.contains(reservedWords[i])) {
				b = true;
				break;
			}
		}
		
		return b;
	}
	
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
	
	public static String bytes2hex(byte[] octets) {
        if (octets == null) {
            return null;
        }
        
        StringBuffer sb = new StringBuffer(octets.length * 2);
        for (int i = 0; i < octets.length; i++) {
            // Masking keeps the byte unsigned: (byte) 0xFF is -1 as an int, and & 0xff turns it
            // into 255, printed as FF rather than FFFFFFFF.
            int value = octets[i] & 0xff;  // byte -> int
            String string = Integer.toHexString(value).toUpperCase();
            // Pads single-digit values, so {0x0A, 0xFF} becomes 0AFF.
            if (string.length() == 1) {
                sb.append("0");
            }
            sb.append(string);
        }
        
        return sb.toString();
    }
	
	public static byte[] hex2bytes(String hex) {
	    if (hex == null) { return null; }
	    if (hex.length() % 2 == 1) {
	    	// The pad goes at the end, so ABC becomes ABC0 and gives bytes 0xAB and 0xC0.
	    	hex += "0"; // pad with 0
	    }
	    byte[] octets = new byte[hex.length() / 2];
	    for (int i = 0; i < octets.length; i++) {
		    // Each pair is read in base 16, upper or lower case; a non-hex character makes
		    // parseInt throw NumberFormatException.
		    octets[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
	    }
	    return octets;
    }
	
	/**
	 * 判断URL地址格式是否正确
	 * @param url
	 * @return 正确true 错误false
	 */
	public static boolean isValidUrl(String url) {
		if (isNullOrEmpty(url)) {
			return false;
		}
		String regEx = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
		Pattern p = Pattern.compile(regEx);
		Matcher matcher = p.matcher(url);

		return matcher.matches();
	}

	public static String Html2Text(String inputString) {
		String htmlStr = inputString; // 含html标签的字符串
		String textStr = "";

		try {
			// 定义脚本标签格式的正则表达式
			String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; 

			// 定义style标签格式的正则表达式
			String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; 

			// 定义HTML标签的正则表达式
			String regEx_html = "<[^>]+>";

			// Script and style blocks are removed first, contents included; stripping generic tags
			// first would leave their code behind as text.
			Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
			Matcher m_script = p_script.matcher(htmlStr);
			htmlStr = m_script.replaceAll(""); // 过滤script标签

			Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
			Matcher m_style = p_style.matcher(htmlStr);
			htmlStr = m_style.replaceAll(""); // 过滤style标签

			Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
			Matcher m_html = p_html.matcher(htmlStr);
			htmlStr = m_html.replaceAll(""); // 过滤html标签

			textStr = htmlStr;
		} catch (Exception e) {
			// A null input also fails inside the try, so the method then returns the initial empty
			// string.
			System.err.println("Html2Text: " + e.getMessage());
		}

		return textStr;// 返回文本字符串
	}
	
	
}
