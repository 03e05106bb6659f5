/*
 * Reads a timed lyric file into a list of LrcRow objects and a map of bracketed tags. startParse
 * picks a charset with getEncoding, wraps the file in a BufferedReader and runs create, which
 * calls parse and then close on the same parser. parse trims each line and hands it to parseLine,
 * which peels leading bracketed fields off through extractTime. A numeric field becomes a row that
 * shares the text left after the brackets, and a non-numeric field becomes a tag entry. After the
 * last line, organize sorts the rows, numbers them and gives each one the next row's time.
 */
package com.miraro.music.discovery.lyric;

import android.text.TextUtils;
import android.util.Log;

import com.miraro.music.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricParser{
	/**
	 * Source of lines; it is consumed once by parse and then closed by close.
	 */
	private BufferedReader 			reader;

	/**
	 * Rows gathered across all lines; they are only sorted and indexed once organize runs at the
	 * end of parse.
	 */
	private ArrayList<LrcRow> 		mLrcRows;
	/**
	 * Non-numeric bracket fields, keyed by the text before the colon; a repeated key keeps the
	 * last value stored.
	 */
	private Hashtable<String,String> 	tags;
	/**
	 * Matches strings made only of ASCII digits, which is how time fields are told apart from
	 * tags.
	 */
	private Pattern 				numberPattern;


	/**
	 * Wraps the reader in a new parser and parses it to the end; the reader is already closed when
	 * this returns.
	 */
	private static LyricParser create( BufferedReader reader ) throws IOException{
		LyricParser parser = new LyricParser( reader );
		return create( parser );
	}

	private static LyricParser create( LyricParser parser ) throws IOException{
		parser.parse();
		parser.close();
		return parser;
	}

	/**
	 * Returns null when the path is empty, the file does not exist or any exception occurs while
	 * reading. The finally block closes the reader again after create has closed it, which
	 * BufferedReader tolerates.
	 */
	public static List<LrcRow> startParse(String mLyricPath) {
		List<LrcRow> rows = null;
		if (!TextUtils.isEmpty(mLyricPath)) {
			File local = new File(mLyricPath);
			if (local.exists()) {
				BufferedReader reader = null;
				try {
					String encoding = LyricParser.getEncoding(local);
					InputStreamReader inputStreamReader = new InputStreamReader(
							new FileInputStream(local), encoding);
					reader = new BufferedReader(inputStreamReader);
					LyricParser parser = LyricParser.create( reader );

					if( parser != null ){
						rows = parser.getLrcRows();
					}
				} catch (Exception e) {
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return rows;
	}

	public LyricParser(BufferedReader reader ){
		this.reader = reader;
		mLrcRows = new ArrayList<LrcRow>( 25 );
		tags = new Hashtable<String,String>( 0 );
		this.numberPattern = Pattern.compile( "[0-9]+" );
	}

	/**
	 * Returns the index of the first ']' after checking that the line starts with '[' and that the
	 * brackets enclose at least one character. For example "[ar:X]" yields 5, while "[]" or "text"
	 * throws.
	 */
	private int checkLine( String line )
			throws LyricParseException{
		if( line.length() < 3 || "[".equals( line.substring( 0, 1 ) ) == false ){ throw new LyricParseException( line );}

		int posBracketRight = line.indexOf( "]" );

		if( posBracketRight < 2 ){ throw new LyricParseException( line );}

		return posBracketRight;
	}

	public void close()
			throws IOException{
		reader.close();
	}

	/**
	 * Splits off one leading bracket field. For "[01:02.50]Hello" the bracket ends at 9, the
	 * inside splits into "01" and "02.50", and the result is {"62500", "Hello"}. For a tag such as
	 * "[ar:X]" the result is the split itself, {"ar", "X"}, so any text after the bracket is
	 * dropped.
	 */
	private String[] extractTime( String line )
			throws LyricParseException{
		int posBracketRight = checkLine( line );
		final String lineTemp = line.substring( 1, posBracketRight );
		// The limit of 2 keeps every later colon in the second part, so "01:02:03" gives a seconds
		// field that parseTime rejects.
		String[] ts = lineTemp.split( "\\:", 2 );

		if( ts.length < 2 ){ throw new LyricParseException( line );}
		String[] result = new String[2];

		if( isNumber( ts[0] ) ){
			result[0] = "" + parseTime( ts );
			result[1] = line.substring( posBracketRight + 1 );
		}
		else if( isNumber( ts[0] ) == false ){
			result = ts;
		}
		return result;
	}

	public ArrayList<LrcRow> getLrcRows() {
		return mLrcRows;
	}

	public Hashtable<String,String> getTags(){
		return tags;
	}

	private boolean isNumber( String str ){
		Matcher isNum = this.numberPattern.matcher( str );
		return isNum.matches();
	}

	/**
	 * Sorts by LrcRow's natural order, then sets each row's index to its position and its total
	 * time to the following row's time; the last row gets no total time.
	 */
	private void organize(){
		Collections.sort( mLrcRows );
		int size = mLrcRows.size();
		for( int i = 0; i < size; ++i ){
			mLrcRows.get( i ).setIndex( i );
			if( i < size - 1 ){
				int toTime = mLrcRows.get( i + 1 ).getTime();
				mLrcRows.get( i ).setTotalTime( toTime );
			}
		}
	}

	/**
	 * Must run before getLrcRows or getTags are read; a line with no valid leading field adds
	 * nothing.
	 */
	public void parse()
			throws IOException{
		while( true ){
			String temp = reader.readLine();
			if( temp == null ){
				break; // reach end of file
			}
			temp = temp.trim();
			parseLine( temp );
		}
		organize();
	}

	/**
	 * Loops so that one line with several time fields, such as "[00:10.00][00:40.00]Hi", yields
	 * two rows that both hold "Hi". The loop ends when extractTime throws on text without a
	 * leading bracket, or right after a tag is stored.
	 */
	private void parseLine( String line ){
		ArrayList<LrcRow> mListRow = new ArrayList<LrcRow>( 2 );
		try{
			while( true ){
				String[] timeAndContent = this.extractTime( line );
				final String time = timeAndContent[0];
				line = timeAndContent[1];
				if( isNumber( time ) == false ){
					tags.put( time , line );
					break;
				}
				LrcRow row = new LrcRow( Integer.parseInt( time ) );
				mListRow.add( row );
			}
		}
		catch( LyricParseException e ){}

		// If a later field throws, the rows already collected keep the remaining text with that
		// failing field still in it.
		for( LrcRow row : mListRow ){
			row.setContent( line );
		}
		mLrcRows.addAll( mListRow );
	}

	/**
	 * Converts minutes and seconds to rounded milliseconds: {"01", "02.50"} gives 62.5 seconds, so
	 * 62500. It throws when the seconds part is not a decimal number.
	 */
	public static long parseTime( String[] ts )
			throws LyricParseException{
		double seconds;
		try{
			seconds = Double.parseDouble( ts[1] );
		}
		catch( NumberFormatException e ){
			throw new LyricParseException( ts[1] );
		}
		double d = Integer.parseInt( ts[0] ) * 60 + seconds;
		return Math.round( 1000 * d );
	}

	/**
	 * Checked exception carrying the offending text; parseLine relies on it to stop scanning a
	 * line.
	 */
	private static class LyricParseException
			extends Exception{

		private static final long serialVersionUID = -4668849369948178657L;

		public LyricParseException( String line ){
			super( line );
		}
	}





	/**********************************************************************************************
	 * 获取文件编码
	 **********************************************************************************************/
	public static String getEncoding(File file) {
		// GBK is what comes back when no byte order mark or UTF-8 evidence is found, when the file
		// is empty, and when reading fails.
		String charsetName = "GBK";
		boolean checked = false;
		byte[] first3Bytes = new byte[6];

		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(
					new FileInputStream(file));
			bis.mark(0);
			int read = bis.read(first3Bytes, 0, 6);
			if (read != -1) {
				// A byte order mark at the start decides the charset directly.
				if (first3Bytes[0] == (byte) 0xFF //
						&& first3Bytes[1] == (byte) 0xFE) {
					charsetName = "UTF-16LE";
					checked = true;
				} else if (first3Bytes[0] == (byte) 0xFE//
						&& first3Bytes[1] == (byte) 0xFF) {
					charsetName = "UTF-16BE";
					checked = true;
				} else if (first3Bytes[0] == (byte) 0xEF//
						&& first3Bytes[1] == (byte) 0xBB//
						&& first3Bytes[2] == (byte) 0xBF) {
					charsetName = "UTF-8";
					checked = true;
				}

				/**
				 *  无BOM时检测是否为UTF-8，否则按GBK处理
				 */
				if (!checked) {
					// Slides a six-byte window forward one byte at a time until the window's first
					// byte is above 127 or the stream ends.
					byte[] testByte = new byte[6];
					byte[] testNewByte = new byte[1];
					int checkCounts = 0;
					byte startByte = first3Bytes[0];
					testByte[0] = startByte;
					testByte[1] = first3Bytes[1];
					testByte[2] = first3Bytes[2];
					testByte[3] = first3Bytes[3];
					testByte[4] = first3Bytes[4];
					testByte[5] = first3Bytes[5];
					do {
						// At that byte, the following bytes are checked for the continuation
						// pattern (top bits 10), as many of them as the lead byte's pattern
						// requires. If all match, the result is UTF-8; any mismatch gives GBK, and
						// a lead byte matching no pattern leaves GBK.
						if (read > 0 && (startByte & 0xFF) > 127) {
							checkCounts++;
							if ((byte) (testByte[0] & 0x7F) == (byte) 0xFC) {
								for (int k = 0; k < 5; k++) {
									if ((byte) (testByte[k + 1] & 0xC0) != (byte) 0x80) {
										charsetName = "GBK";
										break;
									}
									charsetName = "UTF-8";
								}
							} else if ((byte) (testByte[0] & 0xFC) == (byte) 0xF8) {
								for (int k = 0; k < 4; k++) {
									if ((byte) (testByte[k + 1] & 0xC0) != (byte) 0x80) {
										charsetName = "GBK";
										break;
									}
									charsetName = "UTF-8";
								}
							} else if ((byte) (testByte[0] & 0xF8) == (byte) 0xF0) {
								for (int k = 0; k < 3; k++) {
									if ((byte) (testByte[k + 1] & 0xC0) != (byte) 0x80) {
										charsetName = "GBK";
										break;
									}
									charsetName = "UTF-8";
								}
							} else if ((byte) (testByte[0] & 0xF0) == (byte) 0xE0) {
								for (int k = 0; k < 2; k++) {
									if ((byte) (testByte[k + 1] & 0xC0) != (byte) 0x80) {
										charsetName = "GBK";
										break;
									}
									charsetName = "UTF-8";
								}
							} else if ((byte) (testByte[0] & 0xE0) == (byte) 0xC0) {
								for (int k = 0; k < 1; k++) {
									if ((byte) (testByte[k + 1] & 0xC0) != (byte) 0x80) {
										charsetName = "GBK";
										break;
									}
									charsetName = "UTF-8";
								}
							}
						}
						// checkCounts becomes 1 at the first byte above 127, so that byte alone
						// decides the result.
						if (charsetName == "UTF-8" || checkCounts > 0) {
							Log.d("TAG", "check result chareset = " + charsetName +",checkTimes:" + checkCounts);
							break;
						}
						startByte = testByte[1];
						testByte[0] = testByte[1];
						testByte[1] = testByte[2];
						testByte[2] = testByte[3];
						testByte[3] = testByte[4];
						testByte[4] = testByte[5];
						// Reads one more byte into the window's last slot; the loop stops once
						// this returns -1.
						read = bis.read(testNewByte);
						testByte[5] = testNewByte[0];
					} while (read >= 0);
				}
			}
		} catch (Exception e) {
		} finally {
			Utils.closeSilently(bis);
		}

		return charsetName;
	}

	/**
	 * Opens the file with the detected charset and returns null if opening fails; closing the
	 * reader is left to the caller.
	 */
	public static BufferedReader getBufferedReaderFromFile(String path) {
		BufferedReader reader = null;
		try {
			File file = new File(path);
			String encoding = LyricParser.getEncoding(file);
			InputStreamReader inputStreamReader = new InputStreamReader(
					new FileInputStream(file), encoding);
			reader = new BufferedReader(inputStreamReader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reader;
	}
}
