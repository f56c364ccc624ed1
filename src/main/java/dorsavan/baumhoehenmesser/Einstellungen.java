/*
 * Settings screen with three drop-down choices and two text fields. Its labels follow the device's
 * display language, and its fields are filled from a saved settings file when one exists. Saving
 * joins the selections and texts into one semicolon-separated line, writes it to that file and
 * closes the screen. fileExists, WriteSettings and ReadSettings each build the file path with the
 * same version check, so the existence test, the write and the read all use one location. The
 * field order in saveToFile is the order onCreate reads back.
 */
package dorsavan.baumhoehenmesser;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

public class Einstellungen extends AppCompatActivity {


    /**
     * Spinners for language, procedure and axis; their selected positions, not their texts, are
     * what gets stored.
     */
    private Spinner cb1,cb2,cb3;
    /**
     * Label language index set in onCreate (0 DEUT, 1 ENGL, 2 FRAN, 3 ESPA); it starts at 1, so
     * any other language gets the English labels.
     */
    private int sp=1;
    private InputStream in;
    private OutputStream out;
    private Button btnSave;
    private EditText e1text,e2text;
    /**
     * Labels for the two text fields, replaced according to sp.
     */
    protected TextView t1,t2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einstellungen);
        cb1=findViewById(R.id.sprache);
        cb2=findViewById(R.id.verfahren);
        cb3=findViewById(R.id.achse);
        e1text=findViewById(R.id.entf);
        e2text=findViewById(R.id.marke);
        t1=findViewById(R.id.entfText);
        t2=findViewById(R.id.markeText);
        btnSave=findViewById(R.id.save); 


        // Language name as shown in the default locale, e.g. "español"; upper-casing gives
        // "ESPAÑOL", which still contains "ESPA".
        String lng=Locale.getDefault().getDisplayLanguage();			
	
       if (lng.toUpperCase().indexOf("DEUT")>-1)  sp=0;
       if (lng.toUpperCase().indexOf("ENGL")>-1)  sp=1;
       if (lng.toUpperCase().indexOf("FRAN")>-1)  sp=2;
               if (lng.toUpperCase().indexOf("ESPA")>-1)  sp=3;

       // For sp 0 no text is set, so the labels from the layout stay.
       if (sp==1)  {
       t1.setText("distance to tree");t2.setText("height of marker");
		  btnSave.setText("save");		  }
       if (sp==2)  {
       t1.setText("Distance de l'arbre"); t2.setText("Hauteur de la marque");
		  btnSave.setText("mémoriser");		    }
              if (sp==3)  {
       t1.setText("Distancia al árbol");t2.setText("Altura de la marca");
		  btnSave.setText("memorizar algo");		    }

       // Each spinner takes its entries from a string array resource; stored positions index into
       // these arrays, so reordering an array changes what saved values mean.
       final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.sprache, android.R.layout.simple_spinner_item);
       adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

       cb1.setAdapter(adapter);

       final ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,R.array.verfahren, android.R.layout.simple_spinner_item);
       adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

       cb2.setAdapter(adapter1);

       final ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,R.array.achse, android.R.layout.simple_spinner_item);
       adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

       cb3.setAdapter(adapter2);

       // finish() runs whether or not the write succeeded, because WriteSettings catches its own
       // errors.
       btnSave.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {saveToFile();finish();}});

                String s[];                                                                  


                // Without a settings file the widgets keep their layout defaults.
                if (fileExists()) {                                        

                // A saved line "0;1;25;1.5;2;" splits into s[0]=0 language, s[1]=1 procedure,
                // s[2]=25 distance, s[3]=1.5 marker height and s[4]=2 axis.
                s=ReadSettings(this).split(";");                          
                if (s.length>2) {
                cb1.setSelection(Integer.parseInt(s[0]));
                cb2.setSelection(Integer.parseInt(s[1]));
                e1text.setText(s[2]);
                e2text.setText(s[3]);
                // If the line has five or fewer parts, or the axis part does not parse as a
                // number, the axis spinner is set to position 2.
                if (s.length>4) {try {
                cb3.setSelection(Integer.parseInt(s[4]));}
                catch(Exception ex) {cb3.setSelection(2);}
                }
                 else {cb3.setSelection(2);}
                }  }
   }




/**
 * Returns true only if the settings file is present; any exception is printed and reported as
 * false.
 */
public boolean fileExists() {
   boolean is=false;
   try {
       File   file;

       // Before API 28 the path is the files-directory path with the name appended directly as
       // text; from API 28 on the file is in the cache directory.
       if (Build.VERSION.SDK_INT<Build.VERSION_CODES.P) {
        file=new File(this.getFilesDir()+"bhmsettings.dat");//Get file path
       }
       else 
        {         
      file=new File(getApplicationContext().getCacheDir(), "bhmsettings.dat");
        }
       if(file.exists()) is=true;
             
                    }

   catch(Exception ex) {ex.printStackTrace();}
 return is;
  }


/**
 * Replaces the file contents with value, since the stream is opened without append, and reports
 * the outcome in a Toast on context.
 */
public void WriteSettings(Context context, String value){
    try {
        File   file;
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.P) {
         file=new File(this.getFilesDir()+"bhmsettings.dat");//Get file path
        }
        else  
         {                 
       file=new File(getApplicationContext().getCacheDir(), "bhmsettings.dat");
         }

        FileOutputStream fOut = new FileOutputStream(file);

        OutputStreamWriter osw = new OutputStreamWriter(fOut);

        // write the string to the file

        osw.write(value, 0,value.length());

        // Flushing before closing pushes the writer's buffered characters into fOut before that
        // stream is closed.
        osw.flush();

        osw.close();
        fOut.close();
        Toast.makeText(context,"Settings saved, please press Reset Button",Toast.LENGTH_LONG).show();

    }

    catch (Exception e) {
        Toast.makeText(context, "Settings NOT saved",Toast.LENGTH_SHORT).show();
    }}




/**
 * Reads up to 255 characters with one read call into a fixed buffer, so the returned String is 255
 * characters long, with unused slots left as '\0' after the text. Returns null if opening or
 * reading throws.
 */
public String ReadSettings(Context context){
    String ret = null;
    char s[]=new char[255];

    try {
        File   file;
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.P) {
         file=new File(this.getFilesDir()+"bhmsettings.dat");//Get file path
        }
        else 
          {                   
        file=new File(getApplicationContext().getCacheDir(), "bhmsettings.dat");
          }

        FileInputStream fIn = new FileInputStream(file);

        InputStreamReader isr = new InputStreamReader(fIn);

        // read the string from the file
        isr.read(s);
        ret=new String(s);
        isr.close();
        fIn.close();


    } 

    catch (Exception e) { 
 Toast.makeText(context, "Settings not read",Toast.LENGTH_SHORT).show();
             
             }
    return ret;
  } 




/**
 * Builds the line in the order onCreate reads it: language;procedure;distance;marker;axis; so
 * positions 0, 1 and 2 with the texts 25 and 1.5 give "0;1;25;1.5;2;".
 */
public void saveToFile() {
        // Boxed Integer so that toString() can be called on the positions.
        Integer sprache,verfahren,achse;
        String set;
  sprache= cb1.getSelectedItemPosition();
  verfahren= cb2.getSelectedItemPosition();
  achse=cb3.getSelectedItemPosition();
  set=sprache.toString()+";"+verfahren.toString()+";";
  WriteSettings(this,set+e1text.getText()+";"+e2text.getText()+";"+achse.toString()+";");
   }

}
