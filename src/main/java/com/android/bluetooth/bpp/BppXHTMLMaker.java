/*
 * Builds an XHTML-Print document for a Bluetooth print job and writes it to the one file at
 * xhtml_template_fullpath, replacing any previous job. createXhtml is the entry point. It stores
 * the image path, frame flag and media name, then has parseImageInfo read the image's name, byte
 * size, modification time and pixel dimensions into static fields. It then picks a builder by
 * BluetoothPrintSettingActivity.BppFrom. checkMediaTypeSelected turns the media name into one row
 * index used by every size table, and the framed builders first call createHeaderOnFramePrint,
 * whose unfinished style block is closed by the body they append.
 */
package com.android.bluetooth.bpp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.FileUtils;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The image fields are static, so every instance shares them, and a parse by one instance replaces
 * the values another instance is about to print.
 */
public class BppXHTMLMaker {

	/**
	 * Every builder opens this path with append disabled, so each build replaces the whole file;
	 * createXhtml then sets its mode.
	 */
	public static String xhtml_template_fullpath = "/data/data/com.android.bluetooth.bpp/printjob.htm";
	/**
	 * Byte length from File.length cast to int, shown with a trailing B in the framed image
	 * footer; it is 0 when the file does not exist.
	 */
	public static int imageSize;
	private static String BPPimgPath;
	/**
	 * Modification time formatted with SimpleDateFormat's default pattern for the default locale.
	 */
	private static String imageDate;
    public static String imageName;
	/**
	 * Pixel dimensions from a bounds-only decode; both image builders divide a length in mm by
	 * imageWidth and multiply by imageHeight, so only their ratio affects the printed size.
	 */
	private static float imageWidth;
	private static float imageHeight;
	
	private static String XHTML_STYLE = null;
	private static String XHTML_IMAGE = null;
	/**
	 * Set by createHeaderOnFramePrint and read by both framed builders, so it must be rebuilt for
	 * the current media before they concatenate it.
	 */
	private static String COM_FRAME_HEADER = null;
    private static String XHTML_FRAME_IMAGE = null;
    
	private int mainImage_w = 65;
	private int mainImage_h = 87;
	private String path = null;
	/**
	 * Read only in createXhtml to choose between the framed and unframed image page.
	 */
	private boolean frame = false;
	/**
	 * Media name such as iso_a4_210x297mm; it must be non-null before createXhtml tests its length
	 * or checkMediaTypeSelected calls equals on it.
	 */
	private String paperSize = null;
	
	/**
	 * One row per media index and 20 columns, used in column order by the 20 %.2f slots of the
	 * header format in createHeaderOnFramePrint: column 0 is the body font size in pt, columns 13
	 * and 14 the docframe width and height in mm, and so on. For the 4x6 row that gives a 95.25mm
	 * by 143.00mm docframe.
	 */
	float[][] itemValue = 
	  {
		{ 3.0f,  5,    5.0f, 5.0f,  7.0f, 5,  2.0f,  2.0f,  2.1f,  2.1f,  5.0f,  2.0f,  2.0f, 70.0f,  120.0f, 10.4f,  5.0f, 2.7f,  87.0f, 80.0f }, /* 3x5    */
		{ 5.0f,  9.0f, 9.0f,  9.0f, 10.0f, 9.0f,  3.0f,  3.0f,  3.1f,  3.1f,  9.0f,  2.8f,  2.8f,  120.0f, 169.0f, 10.4f, 9.7f,  3.7f,  120.0f, 124.5f},/* 5x7    */ 
		{ 4.0f,  7.6f, 7.6f,  7.6f, 10.0f, 7.6f,  2.47f, 2.47f, 2.6f,  2.6f,  7.6f,  2.4f,  2.4f,  95.25f, 143.0f, 8.7f,  8.1f, 3.0f,  101.0f, 100.0f}, /* HAGAKI */
		{ 5.0f,  5,    5.0f, 5.0f,  5.0f, 5.0f,  2.0f,  2.0f,  2.1f,  2.1f,  5.0f,  2.0f,  2.0f,  70.0f,  120.0f, 10.4f, 5.0f,  2.7f,  87.0f,  50.0f}, /* ISO-A8 */
		{ 4.0f,  7.6f, 7.6f,  7.6f, 10.0f, 7.6f,  2.47f, 2.47f, 2.6f,  2.6f,  7.6f,  2.4f,  2.4f,  95.25f, 143.0f, 8.7f,  8.1f, 3.0f,  101.0f, 105.0f}, /* 4x6    */
		{ 7.0f,  12.8f,12.8f, 12.8f,10.0f, 12.8f, 4.2f,  4.2f,  4.3f,  4.3f,  12.8f, 2.8f,  2.8f,  194.0f, 242.0f, 17.6f, 16.2f, 5.1f,  175.0f, 178.4f}, /* GOVERNMENT LETTER */
		{ 8.0f,  16.05f,16.05f,16.05f,20.0f, 16.05f,5.2f, 5.2f, 5.5f,  5.5f,  16.05f,5.1f,  5.1f, 195.08f,273.0f, 17.6f, 16.2f, 6.0f, 204.0f,  208.0f}, /* A4 */
		{ 8.0f,  16.05f,16.05f,16.05f,20.0f, 16.05f,5.2f, 5.2f, 5.5f,  5.5f,  16.05f,5.1f,  5.1f, 201.08f,289.0f, 17.6f, 16.2f, 6.0f, 204.0f,  190.0f}, /* LETTER */
		{ 8.0f,  16.05f,16.05f,16.05f,20.0f, 16.05f,5.2f, 5.2f, 5.5f,  5.5f,  16.05f,5.1f,  5.1f, 201.08f,289.0f, 17.6f, 16.2f, 6.0f, 204.0f,  270.0f}, /* LEDGER */
	  };
	
	/**
	 * Page width and height in mm per media index; the unframed builder subtracts 8mm from the
	 * width and 4mm from the height to get its printable area.
	 */
	float[][] mediaSize = {
			{76.2f,127.0f},{127.0f,177.8f},{100,148},{52,74},{101.6f,152.4f},
			{203.2f,254},{210,297},{215.9f,279.4f}, {279.4f,431.8f},
		};
	/**
	 * Largest width and height in mm allowed for the main image of a framed image print, per media
	 * index.
	 */
	float[][] imgtab = {					//mainframe(mainImage size)
			{65, 87},{110,120},{90,98},{45,50},{90,101},{185,175},{188,204},{190,220},{260,370},
		};
	
	/**
	 * Width in mm of the contact picture in a contact print, per media index, written with two
	 * decimals.
	 */
	float[] vcal_imagtab = { 5.0f, 9.7f, 7.0f, 3.0f, 13.5f, 16.2f, 16.2f, 15.0f, 20.0f };
	
    Context ctx;

    /**
     * The Context supplies the localized label strings that both framed builders put into the
     * page.
     */
    public BppXHTMLMaker(Context mContext) {
    	ctx = mContext;
    }

	/**
	 * The image is parsed before dispatch because every builder reads the static fields that
	 * parseImageInfo fills. Case 1 frames only when a frame is requested and a media name is
	 * given, case 2 always builds the framed contact page, and other values write nothing. The
	 * permission change still runs for them and acts on whatever file is already at the path.
	 */
	public void createXhtml(String sImagepath, boolean bFrame, String sMediaSize)	{
		BPPimgPath = sImagepath;
		frame = bFrame;
		paperSize = sMediaSize;
		
		Log.d("BluetoothXHTML", "createXhtml:: BPPimgPath ["+BPPimgPath+"]");
		Log.d("BluetoothXHTML", "createXhtml:: frame ["+frame+"]");
		Log.d("BluetoothXHTML", "createXhtml:: paperSize ["+paperSize+"]");

		parseImageInfo(BPPimgPath);
		
		switch(BluetoothPrintSettingActivity.BppFrom) {
			case 1: //Image Print
				// An empty media name gives the unframed page, which checkMediaTypeSelected still
				// maps to row 4.
				if(frame && (paperSize.length()!=0)) {
					createImageHtmlFrameOn();
				} else {
					createImageHtmlFrameOff();
				}
				break;
			case 2: //Contact Print
				createVcardHtmlFrameOn();
				break;
			default:
				break;
		}
		// 0744 is octal: read, write and execute for the owner, read only for group and others.
		FileUtils.setPermissions(xhtml_template_fullpath, 0744, -1, -1);
		Log.d("BluetoothXHTML", "printType is : "+BluetoothPrintSettingActivity.BppFrom);
	}
    
	public void createImageHtmlFrameOff()	
	{
		Log.d("BluetoothXHTML", "handleCreateXHTMLdocFrameOFF:: path is["+BPPimgPath+"]");
		BufferedWriter out = null;
		int i = checkMediaTypeSelected();
		// This local array shadows the paperSize field, which still holds the media name.
		float [] paperSize = new float [] {mediaSize[i][0]-8.0f, mediaSize[i][1]-4.0f};
		float [] imageMargin = new float [] {0.0f, 0.0f};
		float [] ImagePrintSize = new float[] {0.0f, 0.0f};

		// Scale in mm per pixel: a 4000x3000 image on 4x6 gives 0.0234, a height of 70.2mm that
		// fits without looping.
		float calSize_W = paperSize[0] / imageWidth;
		float calSize_H = imageHeight * calSize_W;
		
		if( calSize_H > paperSize[1] ) {
			// shrink the width until the scaled height fits the page
			do {
				paperSize[0] = paperSize[0] -1.0f;							
				calSize_W = paperSize[0] / imageWidth;
				calSize_H = imageHeight * calSize_W;
			} while(calSize_H > paperSize[1]);
			
			ImagePrintSize[0] = paperSize[0];
			ImagePrintSize[1] = calSize_H;
		} else {
			ImagePrintSize[0] = paperSize[0];
			ImagePrintSize[1] = calSize_H;
		}

		// Locale.ENGLISH keeps a dot as the decimal separator in the mm values whatever the device
		// locale, as CSS needs.
		XHTML_STYLE =
			String.format(Locale.ENGLISH,
			"<head><title>Bluetooth Print - Acme</title><style type=\"text/css\" media=\"print\">@page "+
			"{size: %.1fmm %.1fmm; margin-left:%.1fmm;margin-right:%.1fmm;margin-top:%.1fmm;margin-bottom:%.1fmm} " +
            ".assa {margin:0mm;margin-bottom:0;vspase:0;hspace:0}"+
			" td{padding-left:1mm; padding-right:1mm}</style></head>",
			paperSize[0],paperSize[1], imageMargin[0],imageMargin[1], imageMargin[0],imageMargin[1]);

		// Only the width is set on the img, so the height follows the image's aspect ratio; the
		// file name is HTML-encoded because it may contain markup characters.
		XHTML_IMAGE =
			String.format(Locale.ENGLISH,
			"<img class=\"assa\" src=\"%s\" alt=\"%s\" " +
			"align=\"center\" width=\"%.1fmm\" />",
			"image.jpg", TextUtils.htmlEncode(imageName), ImagePrintSize[0]);

		// A self-contained page: XHTML-Print doctype, the page style and a single-cell table
		// holding the image, which is referenced as image.jpg.
		String XHTML_PRINT = 
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				"<!DOCTYPE html PUBLIC \"-//PWG//DTD XHTML-Print 1.0//EN\"" +
				"\t\"http://www.pwg.org/xhtml-print/xhtml-print10.dtd\">" +
				"<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
				XHTML_STYLE  +
				"<body leftmargin=\"0mm\" rightmargin=\"0mm\" topmargin=\"0mm\" bottommargin=\"0mm\">" +
				"<table style=\"border-collapse:collapse\" margin=\"0\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">" +
				"<tr>" +
				"<td>" +
				XHTML_IMAGE  +
				"</td>" +
				"</tr>" +
				"</table></body>" +
				"</html>";
		Log.d("BluetoothXHTML", "XHTML_PRINT is \n"+XHTML_PRINT);
		try { 
			// The finally block closes the writer whether or not write throws, and a close failure
			// is only printed.
			out = new BufferedWriter(new FileWriter(xhtml_template_fullpath, false), 8192);
			Log.d("BluetoothXHTML", "BufferedWriter is \n"+out);
			out.write(XHTML_PRINT);
		} catch (IOException e) { 
			e.printStackTrace();
		} finally {
			if(out != null) {
				try { 
					out.close();
				} catch (IOException e) { 
					e.printStackTrace();
				}
			}
		}
	
	}		
	
	/**
	 * Builds the framed image page: header rules sized for the media, then a title bar with the
	 * shortened file name, the current date and the media name, the main image, and a footer with
	 * path, modification date and byte size. The header is rebuilt first because COM_FRAME_HEADER
	 * ends inside an open style element that bodyFormat closes.
	 */
	public void createImageHtmlFrameOn()	{
		
		Log.d("BluetoothXHTML", "handleCreateXHTMLdocFrameON");
		BufferedWriter out = null;
		int i = checkMediaTypeSelected();

		createHeaderOnFramePrint(i);
				
		DateFormat.getDateFormat(ctx);
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat();

		// sNow uses SimpleDateFormat's default pattern for the default locale, so its text differs
		// between devices.
		String sNow = fmt.format(cal.getTime());
		Log.d("BluetoothXHTML", "dateformat of sNow is (" + sNow + ")");
		
        String titleImageName = imageName;
        Log.d("BluetoothXHTML", "titleImageName is (" + titleImageName + ")");
        
        int nameLength = imageName.length();

        // Names over 10 characters keep their first 9 characters, a tilde and the extension, so
        // holiday_picture.jpg becomes holiday_p~.jpg; a name with no dot after its first character
        // is kept whole.
        if(nameLength > 10) {
				int index = imageName.lastIndexOf(".");
				if(index > 0) {

				    String extension = imageName.substring(index);
				    titleImageName = imageName.substring(0, 9)+"~"+extension;
				}
        Log.d("BluetoothXHTML", "titleImageName is (" + titleImageName + ")");
        }

        String img_mainimage = null;

		// Pins whichever dimension keeps the image inside the imgtab box. For 4x6 (90 by 101mm) a
		// 4000x3000 image scales to 67.5mm tall, giving width:90.0mm; a 3000x4000 image would be
		// 120mm tall, giving height:101.0mm.
		float calSize_W = imgtab[i][0] / imageWidth;
		float calSize_H = imageHeight * calSize_W;

		if( calSize_H <= imgtab[i][1]) {
			img_mainimage = String.format("width:%smm", Float.toString(imgtab[i][0]));
		} else {
			img_mainimage = String.format("height:%smm", Float.toString(imgtab[i][1]));
		}
        
		// Every literal percent is doubled because the whole string passes through String.format;
		// its 17 %s slots are filled in order by the arguments below, starting with the
		// img_mainimage rule.
		String bodyFormat = 		
				".mainframe {text-align: left;" +
	            "border-top:0.5mm solid rgb(81,255,254);" +
				"border-bottom:0.5mm solid rgb(81,255,254);"+
	            "\tborder-left:0.5mm solid rgb(81,255,254);" +
				"border-right:0.5mm solid rgb(81,255,254);" +
				"width:auto;height:82.5%%;}\n" +
				".mainframe1{color:rgb(158,218,248);" +
				"background-color:rgb(81,255,254);" +
				"font-weight: bold;" +
				"font-style:oblique;" +
				"font-size: 200%%;"+
				"font-family: Univers, sans-serif;" +
                "width:100%%;" +
			    "height:3%%;" +
				"line-height:1.0;}\n" +
				".mainframe2{text-align: left;width:100%%;height:10%%;}\n" +
				".mainframe3{background-color: rgb(143,143,143);" +
				"\twidth:98%%;" +
				"height:2%%;" +
				"padding-right:2%%;" +
				"text-align:right;}\n" +
				".frame1 {padding-left:1%%;width: 99%%;height: 100%%;}\n" +
				".table2{width:100%%;" +
				"height: 100%%;" +
				"border-spacing: 0mm;" +
				"border-collapse:collapse;" +
				"border: none 0 transparent;}\n" +
				".frame2 {font-size: 100%%;"+
				"font-family: Univers, sans-serif;" +
				"padding-left:4%%;" +
				"padding-right:4%%;" +
				"padding-top:2%%;" +
				"padding-bottom:2%%;" +
				"height:96%%;" +
				"width: 92%%;" +
				"}\n" +
				".frame3 {font-size:100%%;" +
				"font-family: Univers, sans-serif;" +
				"padding-left:4%%;" +
				"padding-right:4%%;" +
				"padding-top:2%%;" +
				"padding-bottom:2%%;" +
				"height: 96%%;" +
				"width: 92%%;" +
				"}\n" +
				".cell1_1 {background-color:rgb(81,255,254);" +
				"width:45%%;" +
				"}\n" +
				".cell1_2 {background-color: rgb(81,255,254);" +
				"width:55%%;" +
				"}\n" +
				".cell2_1 {background-color: rgb(213,215,216);" +
				"width: 45%%;" +
				"}\n" +
				".cell2_2{background-color: rgb(231,232,233);" +
				"width: 55%%;" +
				"}\n" +
				".img_mainimage{display:block;" +
				"margin-left:auto;" +
				"margin-right:auto;" +
				"%s" +
				"}" +
                "</style></head>" +
                "<body>\n" + 
                "<div class=\"docframe\">" +
                "<div class=\"hrule1\">\n" +
                "<table class=\"table_\">\n" +
                "<tr class=\"table_\">\n" +
                "<td class=\"image_icon_cell\"><div class=\"image_icon_block\"><img class=\"icon_image_data\" src=\"title.jpg\"  alt=\"icon_camera\"/></div></td>\n" +
                "<td class=\"title_char_cell\"><div class=\"title_char_block\">%s</div></td>\n" +
                "<td class=\"tab_icon_cell\"><div class=\"tab_icon_block\"><img class=\"tab_image_data\" src=\"round.jpg\" alt=\"icon_round\"/></div></td>\n" +
                "<td class=\"text_area_block1_cell\"><div class=\"text_area_block1\"><div class=\"empty_area\">%s</div><div class=\"printon_area\">%s</div><div class=\"type_area\">%s</div></div></td>\n" +
                "<td class=\"text_area_block2_cell\"><div class=\"text_area_block2\"><div class=\"empty_area\">%s</div><div class=\"printon_area\">: %s</div><div class=\"type_area\">: %s</div></div></td>\n" +
                "</tr>\n" + 
                "</table></div>\n" + 
                "<div class=\"content_body\"><div class=\"mainframe\"><div class=\"img_photocontent\" style=\"padding-top: 2mm; padding-bottom:2mm;padding-left: 5mm; padding-right:5mm\">\n" +
                "<img class=\"img_mainimage\" src=\"%s\" alt=\"%s\" /></div></div></div>" +
                "<div class=\"mainframe1\">\n" +
                "<table class=\"table2\">\n" +
                "<tr class=\"table2\">\n" +
                "<td class=\"cell1_1\"><div class=\"frame1\">%s</div></td>\n" +
                "<td class=\"cell1_2\"><div class=\"frame1\">%s</div></td>\n" +
                "</tr>\n" +
                "</table></div>\n" +
                "<div class=\"mainframe2\">\n" +
                "<table class=\"table2\">\n" +
                "<tr class=\"table2\">\n" +
                "<td class=\"cell2_1\"><div class=\"frame2\"><br/>%s<br/>%s : %s<br/>%s : %s B</div></td>\n" +
                "<td class=\"cell2_2\"><div class=\"frame3\"></div></td>\n" +
                "</tr>\n" +
                "</table></div>\n" + 
                "<div class=\"mainframe3\"><img class=\"img_logo\" src=\"logo.jpg\" alt=\"icon_logo\"/></div></div>\n" + 
                "</body>\n" + 
                "</html>\n";
		Log.d("BluetoothXHTML", "bodyFormat is \n"+bodyFormat);
		// The argument order must match the slots. The first title-bar column gets an empty cell,
		// then the date and type labels, and the second gets an empty cell, sNow and the media
		// name. image.jpg is the main image source, and imageSize fills the slot before the B
		// suffix.
		String IMG_FRAME_BODYEND = 
				String.format(Locale.ENGLISH,
				bodyFormat,img_mainimage, TextUtils.htmlEncode(titleImageName), "", ctx.getString(R.string.xml_date), ctx.getString(R.string.xml_type),"",sNow, paperSize, "image.jpg", TextUtils.htmlEncode(imageName), ctx.getString(R.string.xml_details),ctx.getString(R.string.xml_note), TextUtils.htmlEncode(BPPimgPath), ctx.getString(R.string.xml_date), imageDate, ctx.getString(R.string.xml_size), imageSize);
		Log.d("BluetoothXHTML", "IMG_FRAME_BODYEND is \n"+IMG_FRAME_BODYEND);
		
		// The header goes first because it opens head and style and this body closes them.
		String XHTML_PRINT = COM_FRAME_HEADER + IMG_FRAME_BODYEND;
		Log.d("BluetoothXHTML", "XHTML_PRINT is \n"+XHTML_PRINT);
		try { 
			out = new BufferedWriter(new FileWriter(xhtml_template_fullpath, false), 8192);
			Log.d("BluetoothXHTML", "BufferedWriter is \n"+out);
			out.write(XHTML_PRINT);
		} catch (IOException e) { 
			e.printStackTrace();
		} finally {
			if(out != null) {
				try { 
					out.close();
				} catch (IOException e) { 
					e.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Builds the framed contact page from the shared header, a title and column-label section, and
	 * a contacts table. The contact row holds fixed sample values and icon_man.jpg, so the media
	 * index is its only input, through the picture width from vcal_imagtab.
	 */
	public void createVcardHtmlFrameOn() {

		Log.d("BluetoothXHTML", "createVcardHtmlFrameOn ::  ");
		int i = checkMediaTypeSelected();
		createHeaderOnFramePrint(i);
		
		DateFormat.getDateFormat(ctx);
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat();

		String sNow = fmt.format(cal.getTime());
		Log.d("BluetoothXHTML", "dateformat of sNow is (" + sNow + ")");
		
		// Eight %s slots: the title, print-on and type labels in the first column, sNow and the
		// media name in the second, then the contacts, details and notes column labels.
		String bodyStart = String.format(Locale.ENGLISH,
				"</style></head><body>\n" +
				"<div class=\"docframe\">" +
				"<div class=\"hrule1\">\n" +
				"<table class=\"table_\">\n" +
				"<tr class=\"table_\">\n" +
				"<td class=\"image_icon_cell\"><div class=\"image_icon_block\"><img class=\"icon_image_data\" src=\"icon_contact.jpg\" alt=\"icon_contact\"/></div></td>\n" +
				"<td class=\"title_char_cell\"><div class=\"title_char_block\">%s</div></td>\n" +
				"<td class=\"tab_icon_cell\"><div class=\"tab_icon_block\"><img class=\"tab_image_data\" src=\"round.jpg\" alt=\"icon_round\"/></div></td>\n" +
				"<td class=\"text_area_block1_cell\"><div class=\"text_area_block1\"><div class=\"empty_area\"></div><div class=\"printon_area\">%s</div><div class=\"type_area\">%s</div></div></td>\n" +
				"<td class=\"text_area_block2_cell\"><div class=\"text_area_block2\"><div class=\"empty_area\"></div><div class=\"printon_area\">%s</div><div class=\"type_area\">%s</div></div></td>\n" +
				"</tr></table></div>\n" + 
				"<div class=\"content_body\"><div class=\"mainframe\"><div class=\"mainframe_label\">\n" +
				"<table class=\"text_label\"><tr>\n" +
				"<td class=\"text_label_contacts\">%s</td>\n" +
				"<td class=\"text_label_details\">%s</td>\n" +
				"<td class=\"text_label_notes\">%s</td>\n" +
				"</tr></table></div>\n", 
				ctx.getString(R.string.xml_title_contacts), ctx.getString(R.string.xml_printon), ctx.getString(R.string.xml_type),	sNow,		paperSize, ctx.getString(R.string.xml_title_contacts), ctx.getString(R.string.xml_details), ctx.getString(R.string.xml_note));

		// test sample
		String bodyEnd = String.format(Locale.ENGLISH, 
				"<table class=\"table_contacts\"><tr>\n" +
				"<td class=\"cell_contactds_odd\"><div class=\"div_contacts_img\" ><img class=\"contacts_img\" src=\"%s\" alt=\"%s\" style=\"width:%.2fmm;height:auto\" /></div></td>\n" +
				
				"<td class=\"cell_name_odd\"><div class=\"div_name\">%s %s</div></td>\n" +
				"<td class=\"cell_details_odd\"><div class=\"div_details\">%s : %s</div>\n" +
				"<div class=\"div_details\">%s : %s</div>\n" +
				"<div class=\"div_details\">%s : %s</div>\n" +
				"<div class=\"div_details\">%s: %s</div>\n" +
				"<div class=\"div_details\">%s : %s</div>\n" + 
				"<div class=\"div_details\">%s : %s</div>\n" +
				"<div class=\"div_details\">%s : %s</div></td>\n" +
				"<td class=\"cell_notes_odd\"><div class=\"div_notes\">%s</div></td>\n" +
				"</tr></table><br/></div>\n" +
				"<div class=\"mainframe1\">%s</div>\n" +
				"<div class=\"mainframe2\"></div>\n" +
				"<div class=\"mainframe3\"><img class=\"img_logo\" src=\"logo.jpg\" alt=\"img_logo\" />\n" +
				"</div></div></div>\n" +
				"</body></html>\n", 
				"icon_man.jpg", "icon_man.jpg", vcal_imagtab[i],
				"first name sample", "last name sample",
				"test", "test",
				"test", "test",
				"test", "test",
				"test", "test",
				"test", "test",
				"test", "test",
				"test", "test",
				"Memo sample", ctx.getString(R.string.xml_title_others));
		// try-with-resources closes the writer after a successful write and after a failure.
		try (BufferedWriter out = new BufferedWriter(new FileWriter(xhtml_template_fullpath, false), 8192)) {
			out.write(COM_FRAME_HEADER + bodyStart + bodyEnd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

/**
 * Formats the head shared by both framed pages from row i of itemValue and stores it in
 * COM_FRAME_HEADER. The result stops inside the style element, so it is only valid followed by a
 * body that adds its own rules and closes style and head. i must be a row from 0 to 8, as
 * checkMediaTypeSelected returns.
 */
public void createHeaderOnFramePrint(int i) {
		
		Log.d("BluetoothXHTML", "createHeaderOnFramePrint ::  ");
		Log.d("BluetoothXHTML", "checkMediaTyeSelected i is "+ i);

 		// Holds exactly 20 %.2f slots, matched one to one with the itemValue columns; a slot
 		// without a matching column makes String.format throw MissingFormatArgumentException.
 		String headerFormat = 
 				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
 				"<!DOCTYPE html PUBLIC \"-//PWG//DTD XHTML-Print 1.0//EN\"" +
 				"\t\"http://www.pwg.org/xhtml-print/xhtml-print10.dtd\">" +
 				"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Bluetooth Print - Acme</title>\n" +
 				"<style type=\"text/css\">\n" +
 				"@page{margin:3mm;}\n" +
                "tr {border-spacing:0;padding:0pt;border:none 0 transparent;}\n" +
                "td {text-align:left;vertical-align:top;border-spacing:0;padding:0pt;border:none 0 transparent;}\n" +
                "div, td, tr, table, img{border:none 0 transparent;}\n" + 
				".table_{width:100%%;height:100%%;border-spacing:0in;border-collapse:collapse;border:none 0 transparent;}\n" +
				".image_icon_block{width:100%%;height:100%%;background-color: rgb(81,255,254);}\n" +
				".image_icon_cell {width:14%%;}\n" +
				".title_char_cell {width:38%%;}\n" +
				".tab_icon_cell {width:8%%;}\n" +
				".tab_icon_block{width:100%%;height:100%%;}\n" + 
				".text_area_block1_cell{width:8%%;}\n" +
				".text_area_block2_cell{width:32%%;}\n" +
				".text_area_block1{text-align: right;width:100%%;height:100%%;background-color: rgb(213,215,216);}\n" +
				".text_area_block2{width:100%%;height:100%%;background-color: rgb(213,215,216);}\n" +
				"body {font-size: %.2fpt;font-family: Univers, Helvetica, Arial, Verdana, sans-serif;text-align: left;margin: 0pt;padding: 0pt;}\n" +
				".hrule1  {width:100%%;height:%.2fmm;}\n" +
				".icon_image_data{display:block;width:100%%;height: %.2fmm;}\n" +
				".title_char_block{width:100%%;height:%.2fmm;background-color:rgb(81,255,254);font-weight:bold;font-size:%.2fpt;line-height: %.2fmm}\n" +
				".empty_area{height:%.2fmm ;width:100%%;background-color:#fff;color: #fff;line-height:%.2fmm}\n" +
				".printon_area{height:%.2fmm;width:100%%;background-color: rgb(231,232,233);line-height:%.2fmm;}\n" +
				".tab_image_data{display:block;height: %.2fmm;width:100%%}\n" +
				".type_area{height:%.2fmm;width:100%%;background-color: rgb(213,215,216);line-height: %.2fmm;}\n" +
				".docframe{width:%.2fmm;height:%.2fmm;margin-left:auto;margin-right:auto;}\n" +
				".div_contacts_img {margin: 0mm auto;padding: 1mm 0mm;width:%.2fmm;height:%.2fmm;}\n" +
				".img_logo {margin: 0 0 0 auto;display:block;width:auto;height: %.2fmm;}\n" +
				".img_photocontent {text-align: center;width:auto;height:%.2fmm;}\n" +
				".content_body{width:100%%;height:%.2fmm;}\n" +
				"";
		Log.d("BluetoothXHTML", "createHeaderOnFramePrint/headerFormat is :: \n "+ headerFormat);
		
		COM_FRAME_HEADER = String.format(Locale.ENGLISH, headerFormat, 
				itemValue[i][0],itemValue[i][1],itemValue[i][2],itemValue[i][3],
				itemValue[i][4],itemValue[i][5],itemValue[i][6],itemValue[i][7],
				itemValue[i][8],itemValue[i][9],itemValue[i][10],itemValue[i][11],
				itemValue[i][12],itemValue[i][13],itemValue[i][14],itemValue[i][15],
				itemValue[i][16],itemValue[i][17],itemValue[i][18],itemValue[i][19]);
		Log.d("BluetoothXHTML", "createHeaderOnFramePrint /COM_FRAME_HEADER is ::  \n"+ COM_FRAME_HEADER);
	}
	
	/**
	 * Maps a media name to the row index shared by mediaSize, imgtab, itemValue and vcal_imagtab.
	 * Adding a media type needs a row in every table at the same index. An unknown or empty name
	 * returns 4, the row of the default 4x6 paper.
	 */
	public int checkMediaTypeSelected() {
		if(paperSize.equals("na_index-3x5_3x5in"))
			return 0;
		else if (paperSize.equals("na_5x7_5x7in"))
			return 1;
		else if (paperSize.equals("jpn_hagaki_100x148mm"))
			return 2;
		else if (paperSize.equals("iso_a8_52x74mm"))
			return 3;
		else if (paperSize.equals("na_index-4x6_4x6in"))
			return 4;
		else if (paperSize.equals("na_govt-letter_8x10in"))
			return 5;
		else if (paperSize.equals("iso_a4_210x297mm"))
			return 6;
		else if (paperSize.equals("na_letter_8.5x11in"))
			return 7;
		else if (paperSize.equals("na_ledger_11x17in"))
			return 8;
		else
			return 4;
	}
	
	/**
	 * Fills the static image fields from the file at path. Only inJustDecodeBounds is set, so the
	 * decode reports width and height without allocating pixels. A missing file gives a length of
	 * 0 and a lastModified of 0, which is formatted as the epoch.
	 */
	public void parseImageInfo(String path) {
		Log("BluetoothXHTML", "parseImageInfo :  path "+ path);

		File file = new File(path);
		imageName = file.getName();
		imageSize = (int) file.length();
		long dateTaken = file.lastModified();
                Date date = new Date(dateTaken);

                SimpleDateFormat dateFormat =  new SimpleDateFormat();
		imageDate =  dateFormat.format(date);

		BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
	   
		imageWidth = opt.outWidth;
		imageHeight = opt.outHeight;

		Log("BluetoothXHTML", "BPPimgPath is "+ BPPimgPath);
		Log("BluetoothXHTML", "imageName is "+ imageName);
		Log("BluetoothXHTML", "imageSize is "+ imageSize);
		Log("BluetoothXHTML", "imagedate is "+ imageDate);
		Log("BluetoothXHTML", "imageWidth is "+ imageWidth);
		Log("BluetoothXHTML", "imageHeight is "+ imageHeight);
	}

	/**
	 * Shadows android.util.Log only for calls written as Log(...); calls such as Log.d still
	 * resolve to the imported class. Messages go out at info level.
	 */
	private void Log(String tag, String msg) {
		android.util.Log.i(tag,msg);
	}
	
}
