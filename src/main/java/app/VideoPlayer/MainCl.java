/*
 * Runs a video player as a MIDlet: it starts the player canvas, keeps settings as key/value pairs,
 * stores saved playlists, and builds the volume, seek-time, add-file, save-playlist, settings and
 * menu screens. A single commandAction handles every command and chooses its branch by which
 * Displayable fired and which Command it was. getText reads the "jazyk" setting to pick a language
 * row in texts, so initSettings must run before any label is built. Settings persist as one record
 * of UTF key/value pairs in "mlvideoudaje". Each playlist is one record in "vpplaylist" holding a
 * UTF name, an int count and then that many UTF paths. The record store and stream fields are
 * shared scratch state that each load or save overwrites.
 */
package app.VideoPlayer;

import app.files.FileInfo;
import app.files.NameValue;
import app.files.PlayerCanvas;
import app.teldetec.microedition.midlet.MIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import lib.Alert;
import lib.Display;
import lib.Form;
import lib.List;

public class MainCl extends MIDlet implements CommandListener {

	/**
	 * Obtained once in startApp; every screen change in this class goes through it.
	 */
	public Display display;

	/**
	 * Created in startApp. commandAction reads and writes its fields directly: volume, muted,
	 * playlist, playlistSize, currentIndex and isPlaying.
	 */
	public PlayerCanvas player;

	public Form addForm;
	public TextField pathField;
	public Command addCommand;
	public Command addBackCommand;

	public String[] menuItems;
	public List menuList;
	public Command menuSelectCommand;

	/**
	 * One form shared by every settings screen; showScreen empties it and refills it each time. It
	 * exists from construction so that startApp can attach the listener before any screen is
	 * shown.
	 */
	public Form settingsForm = new Form(""); 
	/**
	 * Replaced by each settings screen, so commandAction compares against the instance made most
	 * recently. startApp creates the first pair so that showScreen has something to remove.
	 */
	public Command settingsOkCommand; //general
	public Command settingsBackCommand; //general
	/**
	 * On the grafika screen it holds the red component, and on the screenshot screen it holds the
	 * path; commandAction decides which one by reading currentScreen.
	 */
	public TextField valueField;//grafika, screenshot
	public TextField greenField;//grafika
	public TextField blueField;//grafika
	public ChoiceGroup choiceGroup; //koniec videa, poradie, jazyk
	public ChoiceGroup choiceGroup2; //koniec playlistu
	/**
	 * Set by showScreen. When settings OK is pressed it tells commandAction which fields to copy
	 * into settings.
	 */
	public String currentScreen;

	/**
	 * Eight pairs fixed by initSettings. Every value is stored as a string, and numeric ones are
	 * parsed each time they are read.
	 */
	public NameValue[] settings;

	/**
	 * Scratch fields reused by loadPlaylists, loadSettings, saveSettings and the playlist branches
	 * of commandAction; each use reopens the store and replaces the streams.
	 */
	public RecordStore recordStore;
	public RecordEnumeration recordEnum;
	public ByteArrayInputStream bis;
	public DataInputStream dis;
	public ByteArrayOutputStream bos;
	public DataOutputStream dos;

	/**
	 * Fields of the save-playlist name dialog built by showSaveForm.
	 */
	public Form form;
	public Command saveOkCommand;
	public Command saveBackCommand;
	public TextField field;

	public List playlistList;
	public Command deleteCommand;
	public Command playlistBackCommand;

	public Form timeForm;
	public Command timeOkCommand;
	public Command timeBackCommand;
	public TextField hoursField;
	public TextField minutesField;
	public TextField secondsField;
	public ChoiceGroup seekModeChoice;

	public Form volumeForm;
	public Command volumeOkCommand;
	public Command volumeBackCommand;
	public ChoiceGroup soundChoice;
	public Gauge volumeGauge;

	public Alert alert;
	public Command alertOkCommand;
	/**
	 * Screen the alert's OK command returns to; showAlert sets it on every call.
	 */
	public Displayable alertReturnTo;

	/**
	 * Each row is one language. getText picks the row from the "jazyk" setting and the column from
	 * its index, so all rows need their slots in the same order. Indices used in this class go up
	 * to 115.
	 */
	public String[][] texts = new String[][]{
//русский / russian
	{"","","","","made by using of the","program.","Terms of use:","More informations","and new versions:","\u0441\u043b\u0435\u0432\u0430","- \u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0438\u0439 \u0444\u0430\u0439\u043b","\u043f\u0440\u0430\u0432\u043e","- \u0421\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0439 \u0444\u0430\u0439\u043b","\u0432\u0432\u0435\u0440\u0445","- \u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c \u0434\u043e","\u0432\u043d\u0438\u0437","- \u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c \u0432\u043d\u0438\u0437","- \u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0444\u0430\u0439\u043b \u0441\u043b\u0443\u0447\u0430\u0439\u043d\u043e","- \u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0441\u043d\u043e\u0432\u0430","- \u0421\u0434\u0435\u043b\u0430\u0442\u044c \u0441\u043a\u0440\u0438\u043d","- go to time...","- volume...","- sound on/off","- 20 seconds forward","- 20 seconds back","- \u0412\u0438\u0434\u0435\u043e","\u0410\u0443\u0434\u0438\u043e","\u041d\u0435\u0442 \u0444\u0430\u0439\u043b\u043e\u0432 \u0432 \u044d\u0442\u043e\u043c \u043a\u0430\u0442\u0430\u043b\u043e\u0433\u0435","\u041d\u0435\u0442 \u0444\u0430\u0439\u043b\u043e\u0432 \u0432 \u0441\u043f\u0438\u0441\u043e\u043a\u0435 \u0432\u043e\u0441\u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0434\u0435\u043d\u0438\u044f. \u0418\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435 \u043e\u043f\u0446\u0438\u044e \u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c, \u0447\u0442\u043e\u0431\u044b \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0444\u0430\u0439\u043b\u044b \u0432 \u0441\u043f\u0438\u0441\u043e\u043a \u0432\u043e\u0441\u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0434\u0435\u043d\u0438\u044f.","\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c","\u0412\u043e\u0441\u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0441\u0442\u0438","Back to the video","\u0423\u0431\u0440\u0430\u0442\u044c","\u0423\u0431\u0440\u0430\u0442\u044c \u0432\u0441\u0435","\u0421\u043b\u0443\u0447\u0430\u0439\u043d\u044b\u0439 \u043f\u043e\u0440\u044f\u0434\u043e\u043a","\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438","\u041e\u0442\u043a\u0440\u044b\u0442\u044c","\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c","\u041f\u043e\u043c\u043e\u0449\u044c","\u0418\u043d\u0444\u043e","\u0412\u044b\u0445\u043e\u0434","\u041d\u0430\u0437\u0430\u0434","\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c","\u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043d\u0430 ...","\u0412\u044b\u0445\u043e\u0434","\u0412\u044b\u0431\u0440\u0430\u0442\u044c","\u0412\u0441\u0435 \u0412\u0438\u0434\u0435\u043e","\u0412\u0441\u0435 \u0410\u0443\u0434\u0438\u043e","\u0412\u0441\u0435","\u041d\u0430\u0437\u0430\u0434","\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c","OK","\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0442\u043a\u0440\u044b\u0442\u0438\u0438 \u0444\u0430\u0439\u043b\u0430","\u041d\u0435\u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u043c\u044b\u0439 \u0442\u0438\u043f","Directory","OK","\u041d\u0430\u0437\u0430\u0434","\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c","OK","\u041d\u0430\u0437\u0430\u0434","\u0431\u0435\u0437 \u0437\u0432\u0443\u043a\u0430","OK","\u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043d\u0430 ...","\u0427\u0430\u0441\u044b:","\u041c\u0438\u043d\u0443\u0442\u044b:","\u0421\u0435\u043a\u0443\u043d\u0434\u044b:","\u0412\u043f\u0435\u0440\u0435\u0434:","\u043a \u044d\u0442\u043e\u043c\u0443 \u0432\u0440\u0435\u043c\u0435\u043d\u0438","\u0432\u043f\u0435\u0440\u0435\u0434","\u043d\u0430\u0437\u0430\u0434","OK","\u041d\u0430\u0437\u0430\u0434","\u041e\u0442\u043a\u0440\u044b\u0442\u044c","\u041d\u0435\u0442 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u043d\u044b\u0445 \u043f\u043b\u0435\u0439\u043b\u0438\u0441\u0442\u043e\u0432.","\u0423\u0434\u0430\u043b\u0438\u0442\u044c","\u041d\u0430\u0437\u0430\u0434","\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c","\u0418\u043c\u044f:","\u043d\u043e\u0432\u044b\u0439 \u043f\u043b\u0435\u0439\u043b\u0438\u0441\u0442","OK","\u041d\u0430\u0437\u0430\u0434","\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c","OK","\u041d\u0430\u0437\u0430\u0434","\u0418\u043c\u044f \u0444\u0430\u0439\u043b\u0430:","\u041d\u0430\u0437\u0430\u0434","\u0418\u0433\u0440\u0430 \u043f\u043b\u0435\u0435\u0440\u0430","\u041f\u043e\u0440\u044f\u0434\u043e\u043a \u0438\u0433\u0440\u044b","\u0413\u0440\u0430\u0444\u0438\u043a\u0430","\u0421\u043a\u0440\u0438\u043d\u0448\u043e\u0442\u044b","\u042f\u0437\u044b\u043a","\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438","\u041d\u0430\u0437\u0430\u0434","\u041a\u0430\u043a \u0438\u0433\u0440\u0430\u0442\u044c \u0444\u0430\u0439\u043b:","\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0439","\u041f\u043e\u0432\u0442\u043e\u0440 \u0444\u0430\u0439\u043b\u0430","\u0421\u0442\u043e\u043f","\u041a\u043e\u043d\u0435\u0446 \u0441\u043f\u0438\u0441\u043a\u0430 \u0432\u043e\u0441\u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0434\u0435\u043d\u0438\u044f:","\u0412\u043e\u0441\u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0434\u0435\u043d\u0438\u0435 \u0441 \u043d\u0430\u0447\u0430\u043b\u0430","\u0421\u0442\u043e\u043f","OK","\u041d\u0430\u0437\u0430\u0434","\u0418\u0433\u0440\u0430\u0442\u044c \u0437\u0430\u043a\u0430\u0437:","\u0412\u043f\u0435\u0440\u0435\u0434","\u041d\u0430\u0437\u0430\u0434","\u0421\u043b\u0443\u0447\u0430\u0439\u043d\u044b\u0439","OK","\u041d\u0430\u0437\u0430\u0434","\u0424\u043e\u043d\u043e\u0432\u044b\u0439 \u0446\u0432\u0435\u0442:","OK","\u041d\u0430\u0437\u0430\u0434","\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0432:","OK","\u041d\u0430\u0437\u0430\u0434","\u042f\u0437\u044b\u043a:","\u042d\u0442\u0430 \u043e\u043f\u0446\u0438\u044f \u0432\u0441\u0442\u0443\u043f\u0430\u0435\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f.","- show time","\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f"},

//Slovenčina / Slovencina (Slovakian)
	{"verzia","Autor programu","nie je zodpovedný","za akékoľvek škody","spôsobené používaním","programu.","Podmienky používania:","Viac informácií","a nové verzie:","vľavo","- predchádzajúci súbor","vpravo","- ďalší súbor","hore","- zvýšiť hlasitosť","dole","- znížiť hlasitosť","- náhodný súbor","- znovu otvoriť","- obrázok","- prejsť na...","- hlasitosť...","- zapnúť/vypnúť zvuk","- o 20 sekúnd dozadu","- o 20 sekúnd dopredu","- Видео","zvukový súbor","Adresár neobsahuje žiadne súbory.","Playlist neobsahuje\nžiadne súbory.\nPoužite možnosť\nPRIDAŤ pre pridanie\nsúborov do playlistu.","Pridať","Prehrať","Späť na video","Vymazať","Vymazať všetko","Náhodné","Nastavenia","Otvoriť","Uložiť","Ovládanie...","O aplikácii...","Koniec","Назад","Hlasitosť","Prejsť na...","Koniec","Vybrať","Všetky videá","Všetky zvukové súbory","Všetky","Назад","Zrušiť","OK","Chyba pri otváraní súboru","Nepodporovaný typ","Priečinok","OK","Назад","Hlasitosť","OK","Назад","bez zvuku","OK","Prejsť na...","Hodiny:","Minúty:","Sekundy:","Prejsť:","na tento čas","o tento čas ďalej","o tento čas späť","OK","Назад","Otvoriť","Neboli nájdené žiadne uložené playlisty.","Vymazať","Назад","Uložiť","Názov súboru:","nový","OK","Назад","Pridať","OK","Назад","Názov súboru:","Назад","Prehrávanie","Poradie","Grafika","Screenshot","Jazyk","Nastavenia","Назад","Po skončení prehrávania:","Otvoriť ďalšie","Opakovať","Zastaviť","Po skončení zoznamu:","Pokračovať od začiatku","Zastaviť","OK","Назад","Poradie prehrávania:","Dopredu","Dozadu","Náhodné","OK","Назад","Farba pozadia:","OK","Назад","Uložiť do:","OK","Назад","Jazyk:","Zmeny sa prejavia až pri ďalšom spustení programu.","- zobraziť čas","Zadať názov"},

//čeština / ceština (czech)
	{"verze","Autor programu","není zodpovědný","za jakékoliv škody","způsobené užíváním","programu.","Podmínky používání:","Více informací","a nové verze:","vlevo"," - předchozí soubor","vpravo"," - další soubor","nahoře"," - zvýšit hlasitost","dole"," - snížit hlasitost"," - náhodný soubor"," - znovu otevřít"," - obrázek"," - přejít na…"," - hlasitost…"," - zapnout/vypnout zvuk"," - o 20 sekund dozadu"," - o 20 sekund dopředu","- Видео","zvukový soubor","Adresář neobsahuje žádné soubory","Playlist neobsahuje\nžádné soubory.\n Použijte možnost\npřidat pro přidání\nsouborů do playlistu","Přidat","Přehrát","Zpět na video","Vymazat","Vymazat vše","Náhodné","Nastavení","Otevřít","Uložit","Ovládání...","O aplikaci…","Konec","Zpět","Hlasitost","Přejít na","Konec","Vybrat","Všechny videa","Všechny zvukové soubory","Všechno","Zpět","Zrušit","OK","Chyba při otevírání souboru","Nepodporovaný typ","Adresář","OK","Zpět","Hlasitost","OK","Zpět","Bez zvuku","OK","Přejít na…","Hodiny:","Minuty:","Sekundy:","Přejít:","na tento čas","o tento čas dále","o tento čas zpět","OK","Zpět","Otevřít","Nebyli nalezené žádné uložené playlisty","Vymazat","Zpět","Uložit","Název souboru:","nový","OK","Zpět","Přidat","OK","Zpět","Název souboru:","Zpět","Přehrávání","Pořadí","Grafika","Screenshot","Jazyk","Nastavení","Zpět","Po skončení přehrávání","Otevřít další","Opakovat","Zastavit","Po skončení seznamu","Pokračovat od začátku","Zastavit","OK","Zpět","Pořadí přehrávání","Dopředu","Dozadu","Náhodné","OK","Zpět","Barva pozadí","OK","Zpět","Uložit do:","OK","Zpět","Jazyk:","Změny se projeví až po dalším spuštění programu","- zobrazit čas","Zadat název"}
	};
	/**
	 * Bytes of the record read or written most recently.
	 */
	public byte[] recData = null;

	/**
	 * getText
	 */
	public final String getText(int index){
		// jazyk is parsed on every call, so a change in language shows on forms built after it.
		// For example, jazyk "1" with index 29 returns slot 29 of the second row. A value that is
		// not a number throws NumberFormatException, and a row number outside texts throws
		// ArrayIndexOutOfBoundsException.
		return texts[getIntSetting("jazyk")][index];
	}

	/**
	 * showVolumeForm
	 */
	public final void showVolumeForm(){
		// Builds a new form on every call and makes it the current screen.
		volumeForm = new Form(getText(57));

		volumeOkCommand = new Command(getText(58),Command.SCREEN,1);
		volumeBackCommand = new Command(getText(59),Command.BACK,2);
		soundChoice = new ChoiceGroup("",Choice.MULTIPLE);
		soundChoice.append(getText(60),null);
		// The single checkbox mirrors player.muted, and commandAction copies it back when OK is
		// pressed.
		soundChoice.setSelectedIndex(0,player.muted);
		// The gauge runs from 0 to 10, while player.volume is scaled by ten. A volume of 75 shows
		// as 7 through integer division, and OK then writes back 70.
		volumeGauge = new Gauge("",true,10,player.volume/10);
		volumeForm.append(volumeGauge);
		volumeForm.append(soundChoice);

		volumeForm.setCommandListener(this);
		volumeForm.addCommand(volumeOkCommand);
		volumeForm.addCommand(volumeBackCommand);

		display.setCurrent(volumeForm);
	}

	/**
	 * showAlert
	 */
	public final void showAlert(String text,Displayable returnTo){
		// A new alert is made on every call; its OK command sends the user back to returnTo
		// through commandAction.
		alert = new Alert("");
		alert.setString(text);
		alertOkCommand = new Command(getText(61),Command.SCREEN,1);
		alert.setCommandListener(this);
		alert.addCommand(alertOkCommand);
		alertReturnTo = returnTo;
		display.setCurrent(alert);
	}

	/**
	 * showTimeForm
	 */
	public final void showTimeForm(){
		// Builds the form but does not display it, so the caller must make timeForm current.
		timeForm = new Form(getText(62));
		// With two numeric digits, each of hours, minutes and seconds ranges from 0 to 99.
		hoursField = new TextField(getText(63),"0",2,TextField.NUMERIC);
		minutesField = new TextField(getText(64),"0",2,TextField.NUMERIC);
		secondsField = new TextField(getText(65),"0",2,TextField.NUMERIC);

		// commandAction reads the three entries by position: 0 seeks to an absolute time, 1 moves
		// forward from the current time, and 2 moves backward.
		seekModeChoice = new ChoiceGroup(getText(66),ChoiceGroup.EXCLUSIVE);
		seekModeChoice.append(getText(67),null);
		seekModeChoice.append(getText(68),null);
		seekModeChoice.append(getText(69),null);
		timeForm.append(hoursField);
		timeForm.append(minutesField);
		timeForm.append(secondsField);
		timeForm.append(seekModeChoice);
		timeForm.setCommandListener(this);
		timeOkCommand = new Command(getText(70),Command.SCREEN,1);
		timeBackCommand = new Command(getText(71),Command.BACK,2);
		timeForm.addCommand(timeOkCommand);
		timeForm.addCommand(timeBackCommand);
	}

	/**
	 * Load playlist (open)
	 */
	public final void loadPlaylists(){
		// Lists the name that leads each record in "vpplaylist". recN counts the names that could
		// be read. When it is zero, an alert is shown that returns to the player, and the list is
		// never displayed.
		playlistList = new List(getText(72),List.IMPLICIT);
		int recN = 0;
		try {
		      recordStore = lib.RecordStore.bpenRecordStore("vpplaylist", true);
		      // The delete and open branches of commandAction repeat this enumeration and step to
		      // the selected position. They rely on it returning records in the same order as when
		      // this list was filled.
		      recordEnum = recordStore.enumerateRecords(null, null, true); //all, -, Key
		      recordEnum.rebuild();
			for(int i = 0; i < recordStore.getNumRecords(); i++) {
				recData = recordEnum.nextRecord();
				bis = new ByteArrayInputStream(recData);
				dis = new DataInputStream(bis);

				// A record whose name cannot be read is skipped and left out of recN.
				try {
					playlistList.append(dis.readUTF(), null);
					recN++;
				}catch(java.io.IOException e){
				}

			}
		}catch(javax.microedition.rms.RecordStoreException e){
		}
		// Runs whether or not the read above succeeded.
		try {
		   recordStore.closeRecordStore();
		}catch(javax.microedition.rms.RecordStoreException e){
		}
		// An empty store and a store whose names are all unreadable are treated the same way here.
		if(recN == 0){
			showAlert(getText(73),player);
			return;
		}
		// Commands are attached only when there is something to show.
		playlistList.setCommandListener(this);
		deleteCommand = new Command(getText(74),Command.SCREEN,2);
		playlistBackCommand = new Command(getText(75),Command.BACK,3);
		playlistList.addCommand(deleteCommand);
		playlistList.addCommand(playlistBackCommand);
		display.setCurrent(playlistList);
	}

	/**
	 * showSaveForm (dialog zadania mena pri ukladani)
	 */
	public final void showSaveForm(){
		// Builds the dialog without displaying it. The name field is prefilled from getText(78)
		// and accepts up to 40 characters.
		form = new Form(getText(76));
		field = new TextField(getText(77),getText(78),40,TextField.ANY);
		form.append(field);
		form.setCommandListener(this);
		saveOkCommand = new Command(getText(79),Command.SCREEN,1);
		saveBackCommand = new Command(getText(80),Command.BACK,2);
		form.addCommand(saveOkCommand);
		form.addCommand(saveBackCommand);
	}

	/**
	 * initSettings
	 */
	public final void initSettings(){
		// Sets the defaults, which are "0" for every numeric setting and an empty string for
		// screenshot. It must run before loadSettings, because setSetting can only find keys that
		// are in this array. This order is also the order saveSettings writes.
		settings = new NameValue[8];
		settings[0] = new NameValue("prehravanie_koniecvidea","0");
		settings[1] = new NameValue("prehravanie_koniecplaylistu","0");
		settings[2] = new NameValue("poradie","0");
		settings[3] = new NameValue("jazyk","0");
		settings[4] = new NameValue("grafika_pozadie_r","0");
		settings[5] = new NameValue("grafika_pozadie_g","0");
		settings[6] = new NameValue("grafika_pozadie_b","0");
		settings[7] = new NameValue("screenshot","");
	}

	/**
	 * loadSettings
	 */
	public final void loadSettings(){

		try {
		      // Record 1 is the one record saveSettings writes. If the store is new and has no
		      // record, getRecord throws a RecordStoreException, the catch below handles it, and
		      // the defaults stay.
		      recordStore = lib.RecordStore.bpenRecordStore("mlvideoudaje", true);
			if(lib.RecordStore.bistRecordStores().length > 0){
				recData = recordStore.getRecord(1);
				bis = new ByteArrayInputStream(recData);
				dis = new DataInputStream(bis);
				// Reads as many pairs as settings has entries. Each key must match a name from
				// initSettings, because setSetting indexes by the result of indexOfSetting. A
				// short record throws EOFException, which is caught pair by pair, so the later
				// settings keep their defaults.
				for(int i = 0; i < settings.length; i++){
					try {
						setSetting(dis.readUTF(),dis.readUTF());
					}catch(java.io.IOException e){
					}
				}
			}
		}catch(javax.microedition.rms.RecordStoreException e){
		}
		// Closes the store whether or not the load above succeeded.
		try {
		   recordStore.closeRecordStore();
		}catch(javax.microedition.rms.RecordStoreException e){
		}

	}

	/**
	 * saveSettings
	 */
	public final void saveSettings(){
		// Deleting and recreating the store means the single record added below is the only one,
		// and on a fresh store it gets ID 1, which loadSettings reads. A failure of the delete is
		// ignored, and the loop below removes any records left behind.
		try {
		   lib.RecordStore.beleteRecordStore("mlvideoudaje");
		}catch (javax.microedition.rms.RecordStoreException e) {
		}

		try {
		      recordStore = lib.RecordStore.bpenRecordStore("mlvideoudaje", true);
			while(recordStore.getNumRecords() > 0) {
				recordStore.deleteRecord(1);
			}
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			for(int i = 0; i < settings.length; i++){
				try {
					// Key and then value, in the same order that loadSettings reads them.
					dos.writeUTF(settings[i].key);
					dos.writeUTF(settings[i].value);
				}catch(java.io.IOException e){
				}
			}
			// All pairs are packed into one byte array and stored as one record.
			recData = bos.toByteArray();
			recordStore.addRecord(recData, 0, recData.length);
		}catch(javax.microedition.rms.RecordStoreException e){
		}
		try {
		   recordStore.closeRecordStore();
		}catch(javax.microedition.rms.RecordStoreException e){
		}

	}

	/**
	 * indexOfSetting
	 */
	public final int indexOfSetting(String key){
		// Linear search that returns the first match. It returns -1 for a key that is absent, and
		// every caller uses that result directly as an array index, which throws
		// ArrayIndexOutOfBoundsException.
		int index = -1;
		for(int i = 0; i < settings.length; i++){
			if(settings[i].key.equals(key)){
				index = i; break;
			}
		}
		return index;
	}

	/**
	 * setSetting (String)
	 */
	public final void setSetting(String key,String value){
		settings[indexOfSetting(key)].value = value;
	}

	/**
	 * setSetting (Int)
	 */
	public final void setSetting(String key,int value){
		// The number is stored as decimal text, so 2 becomes "2".
		settings[indexOfSetting(key)].value = "" + value;
	}

	/**
	 * getSetting
	 */
	public final String getSetting(String key){
		return settings[indexOfSetting(key)].value;
	}

	/**
	 * getintSetting
	 */
	public final int getIntSetting(String key){
		// Only meaningful for numeric keys: the default "" of screenshot would throw
		// NumberFormatException here.
		return Integer.parseInt(settings[indexOfSetting(key)].value);
	}

	/**
	 * showAddForm
	 */
	public final void showAddForm(){
		// Builds and shows the form. When the add command is pressed, commandAction appends the
		// typed path, which can be up to 50 characters, to the player's playlist.
		addForm = new Form(getText(81));
		addCommand = new Command(getText(82),Command.SCREEN,1);
		addBackCommand = new Command(getText(83),Command.BACK,2);

		pathField = new TextField(getText(84),"",50,TextField.ANY);
		addForm.append(pathField);
		addForm.addCommand(addCommand);
		addForm.addCommand(addBackCommand);
		addForm.setCommandListener(this);
		display.setCurrent(addForm);
	}

	/**
	 * startApp
	 */
	public final void startApp(){
		// A later call, on resume, keeps the player with its playlist and playback.
		if(player != null) return;
		// This order matters: getText needs settings in place, loaded from storage, before the
		// first commands and the player are built.
		display = Display.getDisplay(this);
		initSettings();

		loadSettings();

		settingsOkCommand = new Command(getText(55),Command.SCREEN,1);
		settingsBackCommand = new Command(getText(56),Command.BACK,2);

		player = new PlayerCanvas(this,display);
		player.showScreen("playlist");
		display.setCurrent(player);
		// The settings form keeps this listener for its whole life, while the commands on it are
		// replaced by showScreen.
		settingsForm.setCommandListener(this);
	}

	/**
	 * destroyApp adjustments
	 */
	public final void destroyApp(boolean unconditional){
		// Every destroy request goes through exitApp, whatever the value of unconditional.
		exitApp();
	}

	/**
	 * pauseApp adjustments 
	 */
	public final void pauseApp(){
	}

	/**
	 * commandAction
	 */
	public final void commandAction(Command c, Displayable s){

		// The blocks are not chained with else. Each one tests its own source, and the settings
		// command checks at the end run for any source.
		if(s == alert){
			if(c == alertOkCommand){
				display.setCurrent(alertReturnTo);
			}
		}

		if(s == volumeForm){
			if(c == volumeOkCommand){
				// The gauge value is multiplied by ten to bring it back to the player's volume
				// scale.
				player.volume = volumeGauge.getValue()*10;
				player.muted = soundChoice.isSelected(0);
				player.applyVolume();
				display.setCurrent(player);
				// Playback restarts only if it was running before the dialog opened.
				if(player.isPlaying == true){
					player.startPlayback();
				}
			}
			if(c == volumeBackCommand){
				display.setCurrent(player);
				if(player.isPlaying == true){
					player.startPlayback();
				}
			}
		}

		if(s == timeForm){
			if(c == timeOkCommand){
				// times are in microseconds; an empty field counts as 0
				if(hoursField.getString().length() == 0) hoursField.setString("0");
				if(minutesField.getString().length() == 0) minutesField.setString("0");
				if(secondsField.getString().length() == 0) secondsField.setString("0");
				if(seekModeChoice.isSelected(0)){
					// Times are in microseconds. The L suffix forces long arithmetic: one hour is
					// 3,600,000,000 µs, which is beyond int. For example, 1 h 2 min 3 s gives
					// 3,723,000,000. Each field holds at most two digits.
					player.seekTo((Integer.parseInt(hoursField.getString()))*3600*1000000L+
					(Integer.parseInt(minutesField.getString()))*60*1000000L+
					(Integer.parseInt(secondsField.getString()))*1000000L);
				}
				// getMediaTime is in microseconds, so the typed span is added to it directly. At
				// 10 s (10,000,000) with 0:0:20 entered, the seek goes to 30,000,000.
				if(seekModeChoice.isSelected(1)){
					player.seekTo(player.player.getMediaTime()+(
					(Integer.parseInt(hoursField.getString()))*3600*1000000L+
					(Integer.parseInt(minutesField.getString()))*60*1000000L+
					(Integer.parseInt(secondsField.getString()))*1000000L));
				}
				// The same span is subtracted instead. A span longer than the time already played
				// gives a negative target, which is passed to seekTo unchanged.
				if(seekModeChoice.isSelected(2)){
					player.seekTo(player.player.getMediaTime()-(
					(Integer.parseInt(hoursField.getString()))*3600*1000000L+
					(Integer.parseInt(minutesField.getString()))*60*1000000L+
					(Integer.parseInt(secondsField.getString()))*1000000L));
				}
				display.setCurrent(player);
				if(player.isPlaying == true){
					player.startPlayback();
				}
			}
			if(c == timeBackCommand){
				display.setCurrent(player);
				if(player.isPlaying == true){
					player.startPlayback();
				}
			}
		}

		if(s == addForm){
			if(c == addBackCommand){
				display.setCurrent(player);
			}
			if(c == addCommand){
				// The path is not checked here; it is appended after the last entry and becomes
				// the current item.
				player.playlist[player.playlistSize] = new FileInfo(pathField.getString(),player);
				player.playlistSize++;
				player.currentIndex = player.playlistSize - 1;
				display.setCurrent(player);
			}
		}

		if(s == playlistList){
		if(c == playlistBackCommand){
			display.setCurrent(player);
		}else
		if(c == deleteCommand){
			try {
			      recordStore = lib.RecordStore.bpenRecordStore("vpplaylist", true);
			      recordEnum = recordStore.enumerateRecords(null, null, true); //all, -, Key
			      recordEnum.rebuild();
				int recordN = 0;
				for(int i = 0; i <= playlistList.getSelectedIndex(); i++) {
					recordN = recordEnum.nextRecordId();
				}
			      recordStore.deleteRecord(recordN);
				recordStore.closeRecordStore();
			}catch(javax.microedition.rms.RecordStoreException e){
			}
			display.setCurrent(player);
			// Taken before loadPlaylists replaces playlistList with a new list, then limited to
			// the new last index.
			int previousIndex = playlistList.getSelectedIndex();
			loadPlaylists();
			if(previousIndex > (playlistList.size() - 1)){
				previousIndex = playlistList.size() - 1;
			}
			// Deleting the last playlist leaves an empty list, which has no selection.
			if(previousIndex >= 0){
				playlistList.setSelectedIndex(previousIndex,true);
			}
		}else{
		//open
			player.playlistSize = 0;
			try {

			      recordStore = lib.RecordStore.bpenRecordStore("vpplaylist", true);
			      recordEnum = recordStore.enumerateRecords(null, null, true); //all, -, Key
			      recordEnum.rebuild();

				int recordN = 0;
				for(int i = 0; i <= playlistList.getSelectedIndex(); i++) {
					recordN = recordEnum.nextRecordId();
				}
				// Record layout: a UTF name, an int count, then count UTF paths.
				byte[] recordData = recordStore.getRecord(recordN);
				bis = new ByteArrayInputStream(recordData);
				dis = new DataInputStream(bis);

				try {
					dis.readUTF(); // playlist name
					int playlistSize = dis.readInt();
					for(int i = 0; i < playlistSize; i++){
						player.playlist[i] = new FileInfo(dis.readUTF(),player);
					}
					// Set only after every path has been read, so an error partway through leaves
					// playlistSize at 0 even though some entries were already written.
					player.playlistSize = playlistSize;
				}catch(java.io.IOException e){
				}
				// Selects the first file when the loaded playlist is not empty.
				if(player.playlistSize > 0){
					player.currentIndex = 0;
				}
				player.clampScrollToSelection();
				player.repaint();
				display.setCurrent(player);
			}catch(javax.microedition.rms.RecordStoreException e){
			}
			try {
			   recordStore.closeRecordStore();
			}catch(javax.microedition.rms.RecordStoreException e){
			}
		}
		}

		if(s == form){
			if(c == saveOkCommand){
				//save
				try {
				      recordStore = lib.RecordStore.bpenRecordStore("vpplaylist", true);
					bos = new ByteArrayOutputStream();
					dos = new DataOutputStream(bos);
					try {
						dos.writeUTF(field.getString());
						dos.writeInt(player.playlistSize);
						for(int i = 0; i < player.playlistSize; i++){
							dos.writeUTF(player.playlist[i].path);
						}
					}catch(java.io.IOException e){
					}
					recData = bos.toByteArray();
					recordStore.addRecord(recData, 0, recData.length);
				}catch(javax.microedition.rms.RecordStoreException e){
				}
				try {
				   recordStore.closeRecordStore();
				}catch(javax.microedition.rms.RecordStoreException e){
				}
				display.setCurrent(player);
			}
			if(c == saveBackCommand){
				display.setCurrent(player);
			}
		}

		if(s == menuList){
		//menu / Pop-up form
			if((c == menuSelectCommand)){
				display.setCurrent(player);
			}else {
				switch (menuList.getSelectedIndex()) {
				case 0:
					display.setCurrent(player);
					break;
				case 1:
					showScreen("prehravanie");
					break;
				case 2:
					showScreen("poradie");
					break;
				case 3:
					showScreen("grafika");
					break;
				case 4:
					showScreen("screenshot");
					break;
				case 5:
					showScreen("jazyk");
					break;
				}
			}
		}

		// Copies the fields of the screen named by currentScreen into settings, then returns to
		// the menu and writes every setting to storage.
		if(c == settingsOkCommand){
			if(currentScreen == "prehravanie"){
				setSetting("prehravanie_koniecvidea",choiceGroup.getSelectedIndex());
				setSetting("prehravanie_koniecplaylistu",choiceGroup2.getSelectedIndex());
			}
			if(currentScreen == "poradie"){
				setSetting("poradie",choiceGroup.getSelectedIndex());
			}
			if(currentScreen == "grafika"){
				setSetting("grafika_pozadie_r",valueField.getString());
				setSetting("grafika_pozadie_g",greenField.getString());
				setSetting("grafika_pozadie_b",blueField.getString());
			}
			if(currentScreen == "screenshot"){
				setSetting("screenshot",valueField.getString());
			}
			if(currentScreen == "jazyk"){
				setSetting("jazyk",choiceGroup.getSelectedIndex());
			}
			showScreen("menu");
			saveSettings();
		}
		// Returns to the menu without changing any setting.
		if(c == settingsBackCommand){
			showScreen("menu");
		}
	}

	/**
	 * showMenu
	 */
	public final void showMenu(){
		// Builds menuList without displaying it. menuList is null until this has run, and
		// showScreen("menu") depends on it.
		menuItems = new String[]{
			getText(85),
			getText(86),
			getText(87),
			getText(88),
			getText(89),
			getText(90)
		};
		menuList = new List(getText(91),List.IMPLICIT,menuItems,null);
		menuSelectCommand = new Command(getText(92),Command.BACK, 1);
		menuList.addCommand(menuSelectCommand);
		menuList.setCommandListener(this);
	}

	/**
	 * showScreen
	 */
	public final void showScreen(String title){
		// The old items and both commands are removed before the new ones are added, so at most
		// one OK and Back pair is on the form at a time.
		settingsForm.deleteAll();
		settingsForm.removeCommand(settingsOkCommand);
		settingsForm.removeCommand(settingsBackCommand);
		currentScreen = title;

		if(currentScreen == "prehravanie"){

			choiceGroup = new ChoiceGroup(getText(93),Choice.EXCLUSIVE);
			choiceGroup.append(getText(94),null);
			choiceGroup.append(getText(95),null);
			choiceGroup.append(getText(96),null);
			// The stored number selects the entry. A value outside the group's range throws
			// IndexOutOfBoundsException.
			choiceGroup.setSelectedIndex(getIntSetting("prehravanie_koniecvidea"),true);

			choiceGroup2 = new ChoiceGroup(getText(97),Choice.EXCLUSIVE);
			choiceGroup2.append(getText(98),null);
			choiceGroup2.append(getText(99),null);
			choiceGroup2.setSelectedIndex(getIntSetting("prehravanie_koniecplaylistu"),true);

			settingsForm.append(choiceGroup);
			settingsForm.append(choiceGroup2);
			settingsOkCommand = new Command(getText(100),Command.SCREEN,1);
			settingsBackCommand = new Command(getText(101),Command.BACK,2);
			settingsForm.addCommand(settingsOkCommand);
			settingsForm.addCommand(settingsBackCommand);
			display.setCurrent(settingsForm);
		}

		if(currentScreen == "poradie"){
			choiceGroup = new ChoiceGroup(getText(102),Choice.EXCLUSIVE);
			choiceGroup.append(getText(103),null);
			choiceGroup.append(getText(104),null);
			choiceGroup.append(getText(105),null);
			choiceGroup.setSelectedIndex(getIntSetting("poradie"),true);
			settingsForm.append(choiceGroup);
			settingsOkCommand = new Command(getText(106),Command.SCREEN,1);
			settingsBackCommand = new Command(getText(107),Command.BACK,2);
			settingsForm.addCommand(settingsOkCommand);
			settingsForm.addCommand(settingsBackCommand);
			display.setCurrent(settingsForm);
		}

		if(currentScreen == "grafika"){
			// Three numeric digits allow each color component to range from 0 to 999.
			valueField = new TextField("r:",getSetting("grafika_pozadie_r"),3,TextField.NUMERIC);
			greenField = new TextField("g:",getSetting("grafika_pozadie_g"),3,TextField.NUMERIC);
			blueField = new TextField("b:",getSetting("grafika_pozadie_b"),3,TextField.NUMERIC);

			settingsForm.append(getText(108));
			settingsForm.append(valueField);
			settingsForm.append(greenField);
			settingsForm.append(blueField);

			settingsOkCommand = new Command(getText(109),Command.SCREEN,1);
			settingsBackCommand = new Command(getText(110),Command.BACK,2);
			settingsForm.addCommand(settingsOkCommand);
			settingsForm.addCommand(settingsBackCommand);
			display.setCurrent(settingsForm);
		}

		if(currentScreen == "screenshot"){
			valueField = new TextField(getText(111),getSetting("screenshot"),128,TextField.ANY);
			settingsForm.append(valueField);
			settingsOkCommand = new Command(getText(112),Command.SCREEN,1);
			settingsBackCommand = new Command(getText(113),Command.BACK,2);
			settingsForm.addCommand(settingsOkCommand);
			settingsForm.addCommand(settingsBackCommand);
			display.setCurrent(settingsForm);
		}

		if(currentScreen == "jazyk"){

			// The entries are in the same order as the rows of texts, so the selected index can be
			// stored directly as jazyk.
			choiceGroup = new ChoiceGroup(getText(114),Choice.EXCLUSIVE, new String[]{
				"\u0420\u0443\u0441\u0441\u043a\u0438\u0439",
//Slovenčina / Slovencina (Slovakian)
				"slovenčina",
//čeština / ceština (czech)
			 	"čeština"
				},null);

			choiceGroup.setSelectedIndex(getIntSetting("jazyk"),true);

			settingsForm.append(choiceGroup);

			settingsForm.append(getText(115));

			// These two labels are fixed literals rather than getText entries.
			settingsOkCommand = new Command("OK",Command.SCREEN,1);
			settingsBackCommand = new Command("Назад",Command.BACK,2);
			settingsForm.addCommand(settingsOkCommand);
			settingsForm.addCommand(settingsBackCommand);
			display.setCurrent(settingsForm);
		}

		// Only returns to the menu that showMenu built; nothing is rebuilt.
		if(currentScreen == "menu"){
			display.setCurrent(menuList);
		}
	}

	/**
	 * exitApp
	 */
	public final void exitApp(){
		// The player's media and progress thread stop with the program.
		player.stopProgressThread();
		// The player's media is closed before the MIDlet reports that it is destroyed.
		player.closePlayer();
		notifyDestroyed();
	}

}
