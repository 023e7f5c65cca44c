package de.miritec.library.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class FileTools {

	/**
	 * Logs every row and column of a whole table, or of the given cursor if cu is not null. The
	 * cursor is moved to its end.
	 */
	public static void browseTable(SQLiteDatabase db, String table, Cursor cu) {
		// record-Cursor
		Cursor cur;
		
		// string for logging
		String tag;
		
		// switch between table and cursor
		if (cu==null) {
			cur=db.query(table,null,null,null,null,null,null);
			tag="table";
		} else {
			// The table parameter is reused only as the label for the log lines.
			table="cursor";
			cur=cu;
			tag="cursor";
		}
		
		// logging
		Log.i(tag,table);
		Log.i(tag,"########################################################################################");
		Log.i(tag,"########################################################################################");
		
		// browse records
		cur.moveToFirst();
		// Starts at -1 so the first record is logged as [0].
		int recno=-1;
		while (cur.isAfterLast() == false) {
			// counter for table * no of record in cursor	
			recno++;
			
			// loop the columns
			for (int i=0; i<cur.getColumnCount();i++) {
				Log.i("["+recno+"]"+cur.getColumnName(i)+":","    | "+cur.getString(i));
			}
			
			// end off record
			Log.i("["+recno+"]"+"end of record:","-----------------------------------------------------------------------");
			
			// move to next record
			cur.moveToNext();
		}
		
		// close the own query's cursor; a caller's cursor stays open
		if (cu==null) cur.close();
		
		// end of table or cursor
		Log.i(tag,"########################################################################################");
		Log.i(tag,"end of "+table);
	}
	
	
	/**
	 * Returns true if the directory already exists or if mkdirs throws. Otherwise it returns the
	 * result of mkdirs.
	 */
	public static boolean createExternalDirectory(String dirname) {
		// default-return
		boolean result = true;
		
		// complete path
		String fullname = Environment.getExternalStorageDirectory()+"/"+dirname;
		
		// check if path is already present
		File file = new File(fullname);
		if (!file.exists()){
			// print no exception on screen
			try {
				// create a new directory if not already present
				result = file.mkdirs();
			} catch (Exception e) {
				result = true;
			}
		}
		
		// return result
		return result;
	}
	
	/**
	 * pathFile is taken relative to the storage directory, with or without a leading "/". A
	 * TransformerException shows no message box. Either failure deletes the partly written file.
	 */
	public static void CreateXMLFileJava(Context context, String nameFile, String pathFile, Document doc, String title, String txtOK, String txtErr) {
		File fileOut = null;
		
		// write DOM to file
		try {
			// strip a trailing slash from the path
			if (pathFile.length()>1)
				if (pathFile.endsWith("/")==true) pathFile = pathFile.substring(0, pathFile.length()-1);
			
			// create path for file
			File dirsm = new File(Environment.getExternalStorageDirectory(),pathFile);
			if (!dirsm.exists()) dirsm.mkdirs();
			
			// get the output descriptor
			fileOut = new File(dirsm,nameFile);
	
			 Transformer transformer = TransformerFactory.newInstance().newTransformer();
             transformer.transform(new DOMSource(doc), new StreamResult(new File(dirsm,nameFile)));
			
             // display message box
     		CommonTools.getMessageBox(context,title,txtOK);
		} catch (TransformerException e) {
			e.printStackTrace();
			if (fileOut.exists()){
				try {
					fileOut.delete();
				} catch (Exception et) {}
			}	 
		
		} catch (Exception e) {
			CommonTools.getMessageBox(context,title,txtErr);
			if (fileOut.exists()){
				try {
					fileOut.delete();
				} catch (Exception et) {}
			}
		}
	}	// END OF CreateXMLFileJava()
	
	
	/**
	 * Returns null, not an empty array, when dir is not a directory or nothing matches. The result
	 * grows by one slot per match.
	 */
	static public File[] getFilesOfAType(int typ, File dir) { 
	    File[] list = null;
	    File[] retValue = null; 
	    if (dir.isDirectory())
	    	list = CommonTools.getFiles(1, dir);
	    if (list!=null) { 
	        for (File file : list) { 
	            if (getRightFileType(typ, file)){ 
	                retValue=CommonTools.incSimpleFileArray(retValue, 1);
	                retValue[retValue.length-1]=file; 
	            } 
	        } 
	    } 
	    return retValue;
	}
	 
	/**
	 * Only typ 1 (image) is recognised. Every other value yields false.
	 */
	static public boolean getRightFileType(int typ, File file) {
		
	    boolean retValue=false; 
	    if (file!=null && file.exists()) {	 
	        if (typ==1) {
	            // decode only the bounds to check for an image
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            // Reads only the header to get the size, so no bitmap memory is allocated.
	            // Undecodable files leave outWidth and outHeight at -1.
	            options.inJustDecodeBounds = true;	 
	            BitmapFactory.decodeFile(file.getPath(), options);
	            if (options.outWidth != -1 && options.outHeight != -1) {
	                retValue=true;
	            }
	        }
	    } 
	    return retValue; 
	}
	
	/**
	 * Returns 0 on success, -1 if an entry could not be deleted (the folder is then kept), -2 if
	 * the folder itself could not be deleted, and -3 if no listing was returned.
	 */
	public static int deleteFolder(File file) {
		int result = 0;
		String foldername = file.getPath();
		
		File dir = new File (foldername);
		File[] files = CommonTools.getFiles(1, dir);
		if (files != null){
			for (File entry : files) {
				if (!entry.delete()){
					result = -1;
				}
			}
			if (result == 0){
				if (!file.delete()){
					result = -2;
				}
			} 
		} else { 
			result = -3;
		}
		
		return result;
	}
	
	/**
	 * Depth-first: children go before their parent, because a directory must be empty to be
	 * deleted. Delete results are ignored.
	 */
	public static void deleteFoldersWithSubfolders(File foldername) {
		if (foldername.isDirectory()) {
			File[] children = foldername.listFiles();
			for (File child : children) {
				deleteFoldersWithSubfolders(child);
			}
		}
		foldername.delete();
	}
	
	/**
	 * Returns null if fileName is not a regular file or cannot be opened. A null or unknown
	 * charset falls back to the platform default. The caller must close the reader.
	 */
	public static BufferedReader getCharSetBufferedReader(
			// name of File
			String fileName,
			
			// String for charset
			String charSet) {
		
		// reader for file
		BufferedReader bufferedReader;
		
		// test if we have right file
		File fileHTML = new File(fileName);
		if (fileHTML.isFile()){
			// open HTML-file for reading
			try {
				// open basic stream
				FileInputStream iniStream = new FileInputStream(fileHTML);
				
				// open reader
				if (charSet == null){
					bufferedReader = new BufferedReader(new InputStreamReader(iniStream));
				} else {
					// open charset stream
					try {
					    Charset charsetReader = Charset.forName(charSet);
					    bufferedReader = new BufferedReader(new InputStreamReader(iniStream, charsetReader));
					} catch (IllegalCharsetNameException | UnsupportedCharsetException ex) {
						bufferedReader = new BufferedReader(new InputStreamReader(iniStream));
					}
				} 
			} catch (Exception e) {
				bufferedReader = null;
			}
			
		} else {
			bufferedReader = null;
		}
		
		return bufferedReader;
	}

	/**
	 * Builds a display list laid out as: the before lines, the items read from the file (or one
	 * "empty" line), an "incomplete" line if fewer items were found than announced, a blank line,
	 * then the after lines and another blank line if after is non-empty.
	 */
	public static String[] getHTMLTextArray(
			// context
			Context ctx,
			
			// Name of chars set
			String charSet,
			
			// String to print before the text if any
			String[] before,
			
			// String to print after the text if any
			String[] after,
			
			// File to read
			String fileName,
			
			// String to show beginning of array at HTML-file
			String strStart,
			
			// String to show beginning of element of array at HTML-file
			String strStartText,
			
			// separator between start string and number of items
			String strEnd,
			
			// separator between element key and element text
			String strEndText) {
			
		String[] retValue = null;
		
		// tempfile for reading 
		File tempFile = new File(fileName);
	
		// no. of items in array
		int maxItem=0;

		// runner in found array
		int foundItem=0;
		
		// open HTML-file for reading
		if (tempFile.isFile()){
			try {
				// open basic stream
				FileInputStream iniStream = new FileInputStream(tempFile);
				
				// push on ReadBuffer
				BufferedReader bufferedReader = null;
				
				// open reader
				if (charSet == null){
					bufferedReader = new BufferedReader(new InputStreamReader(iniStream));
				} else {
					// open charset stream
					try {
					    Charset charsetReader = Charset.forName(charSet);
					    bufferedReader = new BufferedReader(new InputStreamReader(iniStream, charsetReader));
					} catch (IllegalCharsetNameException | UnsupportedCharsetException ex) {
						bufferedReader = new BufferedReader(new InputStreamReader(iniStream));
					}
				} 
				
				// read file
				String line = bufferedReader.readLine();	
				
				// loop file to search for the line holding the number of items
				while (line != null && maxItem==0){
					// readLine
					line = bufferedReader.readLine();
					// The line read before this loop is never tested, so the count can't be on the
					// first line of the file.
					if (line == null) break;
					line = line.trim();
				
					if (line.length()>strStart.length()){
						// split() takes a regular expression, so strEnd is a regex. With strStart
						// "count" and strEnd "=", the line "count=5;" gives "5" and maxItem 5,
						// because split drops the trailing empty part after ";".
						String[] split = line.split(strEnd);
						if (split.length > 1){
							if (split[0].equals(strStart)){
								String[] countParts = split[1].split(";");
								if (countParts.length == 1){
									maxItem = Integer.parseInt(countParts[0].trim());
								}
							}
						}
					}
				}

				// collect data in Array
				retValue = null;
				// If no count line is found, maxItem stays 0, nothing is collected and the "empty"
				// text is returned in place of items.
				if (maxItem>0){
					while (line != null && foundItem<maxItem){
						
						// readLine
						line = bufferedReader.readLine();
						if (line == null) break;
						line = line.trim();
					
						if (line.length()>strStartText.length()){
							String[] split = line.split(strEndText);
							if (split.length > 1){
								// Keys must appear in order. With strStartText "text[" the next
								// match must be "text[0]", then "text[1]". A line with any other
								// index is skipped without advancing foundItem.
								if (split[0].equals(strStartText+Integer.toString(foundItem)+"]")){
									// The value is the text between the first two double quotes.
									// For "abc", split gives ["", "abc"], so quoteParts[1] is "abc".
									String[] quoteParts = split[1].split("\"");
									if (quoteParts.length >= 2){
										// create StringArray if not done yet
										if (foundItem==0)
											retValue = new String[1];	
										// increase StringArray am other runs
										else
											retValue = Arrays.copyOf(retValue, retValue.length+1);
										
										retValue[foundItem] = quoteParts[1].toString().trim();
										
										foundItem++;
									}
								}
							}
						}
					}
				}
				
				// close reader
				bufferedReader.close();
				iniStream.close();
				
			} catch (Exception e) {
				// On a read error the items collected so far are kept and still go through the
				// padding below.
				Toast.makeText(ctx,e.getMessage(),Toast.LENGTH_SHORT).show();
			}
		}
		

		// copy String passed to procedure
		String[] beforeArray = null;
		if (before!=null){
			if (before.length>0){
				for (int i=0;i<before.length;i++){
					// create StringArray on first run
					if (i==0)
						beforeArray = new String[1];	
					// increase StringArray on other runs
					else
						beforeArray = Arrays.copyOf(beforeArray, beforeArray.length+1);
					
					beforeArray[i] = before[i];
				}
			}		
		}
		
		// was array empty or incomplete?
		if (retValue == null){
			String leer[] = new String[1];
			leer[0] = ctx.getString(R.string.FileTools_getTextArray_empty);
			retValue = leer;
		} else {
			// Fewer items than the count line announced: an "incomplete" marker line is appended
			// after them.
			if (foundItem!=maxItem){
				retValue = Arrays.copyOf(retValue, retValue.length+1);
				retValue[retValue.length-1] = ctx.getString(R.string.FileTools_getTextArray_incomplete);
			}
		}		
		
		// add a row separator to array
		retValue = Arrays.copyOf(retValue, retValue.length+1);
		retValue[retValue.length-1] = "";
		
		// put leading strings in front of return Array			
		String[] helpArray;	
		if (beforeArray == null)
			helpArray = new String[0];
		else
			helpArray = beforeArray;
		
		// Concatenation: retValue is copied in behind the existing entries of helpArray.
		int helpArrayValues=helpArray.length;
		helpArray = Arrays.copyOf(helpArray, helpArray.length+retValue.length);
		System.arraycopy(retValue, 0, helpArray, helpArrayValues, retValue.length);
	
		retValue = helpArray;
		
		// add value from procedure-call if in use
		if (after!=null){
			if (after.length>0){
				for (String afterLine : after){
					retValue = Arrays.copyOf(retValue, retValue.length+1);
					retValue[retValue.length-1] = afterLine;
				}
				
				// add a row seperator
				retValue = Arrays.copyOf(retValue, retValue.length+1);
				retValue[retValue.length-1] = "";
			}
		}
		
		return retValue;
		
	}
	
	
	/**
	 * Returns the quoted value of the first <meta charset="..."> line, or null. Reading stops
	 * after 250 lines that contain "=" but are not that tag.
	 */
	public static String getHTML5CharSet(
			// context
			Context ctx,
			
			// File to read
			String tempFileName) {
		// found char set String
		String retValue=null;
		
		// linecounter
		int i=0;
		
		// create file to read
		File tempFile = new File(tempFileName);
		
		// open HTML-file for reading
		if (tempFile.isFile()){
			try {
				// open basic stream
				FileInputStream iniStream = new FileInputStream(tempFile);
				// push on ReadBuffer
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(iniStream));
				
				// read file
				String line = bufferedReader.readLine();	
				
				// loop file to search for <meta charset="...">
				while (line != null && i<250){
					// readLine
					line=bufferedReader.readLine();
					if (line == null) break;
					line=line.trim();
					
					// string must be long enough to contain keywoirds
					if (line.length()>13){
						// split at the equals sign
						String[] split = line.split("=");
			
						// check if we have right identifiers
						if (split.length > 1){
							// The text before the first "=" must be exactly "<meta charset" after
							// trimming. For <meta charset="utf-8">, the quote split gives ["",
							// "utf-8", ">"].
							if (split[0].equals("<meta charset")){
								// split it one more time by quote
								String[] quoteParts = split[1].split("\"");
				
								// if we have array of two parts take SString1
								if (quoteParts.length >= 2){
									retValue = quoteParts[1].toString();
									// Setting the counter to the limit ends the loop after the
									// first match.
									i=250;
								};
							} else
								i++;
						};
					}
				}
				
				// close reader
				bufferedReader.close();
				iniStream.close();
				
			} catch (Exception e) {
				Toast.makeText(ctx,e.getMessage(),Toast.LENGTH_SHORT).show();
			}
		}
		
		return retValue;
	}
	
	
	public String getTableValueAsString(
			SQLiteDatabase db,
			String dbtable,
			String qColumn,
			String[] qVal,
			String retValueColumn		
			) {
		String retValue = null;
		
		// create cursor
		Cursor cur = db.query(dbtable, null, qColumn, qVal, null, null, null);
		
		// exactly one record found?
		if (cur.getCount()==1){
			cur.moveToFirst();
			try {
				// A missing column makes getColumnIndex return -1 and the read throw, so null is
				// returned.
				retValue = cur.getString(cur.getColumnIndex(retValueColumn));
				retValue = retValue.trim();
			}  catch (Exception e){
				cur.close();
			}
		}
		cur.close();
		
		// return
		return retValue;
	}	// END OF getTableValueAsString()
	

	public static void makeExternalTextFile(Context context,
			// name of file we write to
			String fileName,
			// relative path name on phone
			String pathFile,
			// array containing the textlines
			String[] fileTxt,
			// boolean if yes file will overwritten
			boolean overwrite,
			// type of File TXT or XML
			final String htType,
			// Document if Filetype is XML
			final Document doc,
			// text for output at error and success
			String txt_title,String txt_success, String txt_error){

		// strip a trailing slash from the path
		final String pathName = pathFile.length()>1 && pathFile.endsWith("/") ? pathFile.substring(0, pathFile.length()-1) : pathFile;
		
		// create path for file
		File dirsm = new File(Environment.getExternalStorageDirectory()+"/"+pathName);
		
		// create link to file
		File file = new File(dirsm,fileName);
		
		// Any htType other than "TXT" or "XML" writes nothing.
		if (overwrite==true || !file.exists()) {
			if (htType.equals("TXT"))
				makeExternalTextFileGo(context,fileName,pathName,fileTxt,txt_title,txt_success,txt_error);
			if (htType.equals("XML"))
			CreateXMLFileJava(context,fileName,pathName,doc,txt_title,txt_success, txt_error);
		} else {
			// The anonymous listener below can use only final or effectively final locals.
			final Context ctx =context;
			
			// create Dialog to ask for overwrite
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.FileTools_makeExternalTextFile_overwrite));
			builder.setNegativeButton(context.getString(R.string.lib_general_message_no), new DialogInterface.OnClickListener() {
			       @Override
				public void onClick(DialogInterface dialog, int which) {} 
			});
			builder.setPositiveButton(context.getString(R.string.lib_general_message_yes), new DialogInterface.OnClickListener() {
			       @Override
				public void onClick(DialogInterface dialog, int which) {
			    	   if (htType.equals("TXT"))
							FileTools.makeExternalTextFileGo(ctx,fileName,pathName,fileTxt,txt_title,txt_success,txt_error);
			    	   if (htType.equals("XML"))
							FileTools.CreateXMLFileJava(ctx,fileName,pathName,doc,txt_title,txt_success, txt_error);
			       }
			});

			// finally show dialog
			builder.show();
		}
	}	// END OF makeExternalTextFile() with overwrite

	/**
	 * Returns 1 on success and -1 on failure. pathFile is taken relative to the storage directory,
	 * with or without a leading "/". An existing file is overwritten, and each entry becomes one line.
	 */
	public static Integer makeExternalTextFileGo(Context context, String fileName,String pathFile, String[] fileTxt, String txt_title,String txt_success, String txt_error){
		Integer result = -1;
		
		// strip a trailing slash from the path
		if (pathFile.length()>1)
			if (pathFile.endsWith("/")==true) pathFile = pathFile.substring(0, pathFile.length()-1);
		
		File fileOut = null;
		
		// write text file
		try {
			// create path for file
			File dirsm = new File(Environment.getExternalStorageDirectory(),pathFile);
			if (!dirsm.exists()) dirsm.mkdirs();
			
			// get the output descriptor
			fileOut = new File(dirsm,fileName);
		
			//Use a PrintWriter to get data
			PrintWriter pw=new PrintWriter(new FileWriter(fileOut));
			
			// the Textarray to get out
			for (String s : fileTxt) {
				pw.write(s);
				pw.println();
			}
			
			// finish writing
			pw.flush();
			pw.close();
			result = 1;
			
		} catch (Exception e) {
			CommonTools.getMessageBox(context,txt_title,txt_error);
			if (fileOut.exists()){
				try {
					fileOut.delete();
				} catch (Exception et) {}
			}
		}
		
		if (result == 1){
			// display message box
			CommonTools.getMessageBox(context,txt_title,txt_success);
		}
		
		// return result
		return result;

	}	// END OF makeExternalTextFileGo()
	
	
	public static void delExternalFileGo(Context context, String fileName,String pathFile){
		
		Integer r =0;
		// strip a trailing slash from the path
		if (pathFile.length()>1){
			// Normalises the path, for example "docs/" to "/docs". An empty path or "/" is left as
			// it is.
			if (pathFile.endsWith("/")){
				pathFile = pathFile.substring(0, pathFile.length()-1);
			}
			// add a leading slash if missing
			if (pathFile.charAt(0)!='/'){
				pathFile = '/'+pathFile;
			}
		}
			
		// create path for file
		try {
			File dirsm = new File(Environment.getExternalStorageDirectory()+pathFile);
			if (dirsm.exists()){
				File toDelete = new File(dirsm,fileName);
				if (toDelete.exists()){
					toDelete.delete();
					r=1;
				}
			}
		} catch (Exception e){
			r=-1;
		}
	}
	

	
	/**
	 * Copies each asset under from into to, replacing existing files and skipping names that are
	 * directories there. The first failure ends the whole copy and shows its message.
	 */
	public static void syncronizeFiles(Context ctx, String from,String to) {
		AssetManager assetManager = ctx.getResources().getAssets();
		String[] files = null;
		//* list the requested asset directory * 
		try {
			// look at file
			files = assetManager.list(from);
			
			
		} catch ( Exception e ) {
			String msgText = ctx.getResources().getString(R.string.FileTools_synconizeFiles_error_1);
			Toast.makeText(ctx,msgText,Toast.LENGTH_LONG).show();
			return;
		}

		//* loop files for copy to directory * 
		for (String filename : files) {
			try {
				// prepare on systems called
				File targetFile = new File(to, filename);
				
				// delete if file is present
				if(targetFile.isDirectory()) continue;
				if(targetFile.exists()) {
					targetFile.delete();
				}
				else 
				// create path if its not exists
				{
					// mkdir creates only the last path element, so the parent of to must already
					// exist.
					targetFile = new File(to);
					if(!targetFile.exists())
					{
						if(!targetFile.mkdir())
						{
							String msgText = ctx.getResources().getString(R.string.FileTools_synconizeFiles_error_3);
							Toast.makeText(ctx,msgText,Toast.LENGTH_LONG).show();
							return;
						}
						
					}
				}
				
				// start to copy
				InputStream in = assetManager.open(from+"/"+filename);
				OutputStream out = new FileOutputStream(to+"/"+filename, false);

		        byte[] buf = new byte[1024];
		        int len;
		        // read returns -1 only at end of stream. Writing only len bytes keeps a partly
		        // filled last buffer from adding stale bytes.
		        while ((len = in.read(buf)) != -1){
		          out.write(buf, 0, len);
		        }
		        in.close();
		        
		        // flush out
		        out.flush();
		        out.close();
	        } catch( Exception e) {
				String msgText = ctx.getResources().getString(R.string.FileTools_synconizeFiles_error_2);
				Toast.makeText(ctx,msgText,Toast.LENGTH_LONG).show();
		      return;
			}
	    }
	}	// END OF syncronizeFiles()

	public static File writeBodyInHTMLFile (File inHead, File inBody, File outFile, String allScripts[]){
		// Returns outFile on success and null on any exception.
		File retval = outFile; //success
		PrintWriter writer = null;
		BufferedReader reader = null;
		String line = "";
		
		try{
			// create outPutStream
			writer = new PrintWriter(outFile);
			// Opening and closing once truncates outFile before the real write.
			writer.close(); // to accomplish an empty outFile
			writer = new PrintWriter(outFile);
			// read headFile
			if(inHead != null) {
				reader = new BufferedReader(new FileReader(inHead));
				while ((line = reader.readLine()) != null){
					// each line ends with a line break, so words and script lines stay apart
					writer.println(line);
				}
				reader.close();
			}
			
			if(inBody != null) {
				reader = new BufferedReader(new FileReader(inBody));
				while ((line = reader.readLine()) != null){
					writer.println(line);
				}
				reader.close();
			}
			
			// finalize
			writer.close();
			
		} catch (Exception e) {
			if (writer != null) writer.close();
			retval = null; //don't work 
		}// end tryCatch
		
		return retval;
		
	}

	public static boolean copyFile(File sourceFile, File targetFile) {

	    // try-with-resources closes both channels, even on failure. The target is truncated before
	    // the copy.
	    try (FileChannel source = new FileInputStream(sourceFile).getChannel();
	            FileChannel destination = new FileOutputStream(targetFile).getChannel()) {
	        source.transferTo(0, source.size(), destination);
	    } catch (Exception e) {
	    	return false;
	    }
	    return true;
	}

}
