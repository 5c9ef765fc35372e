/*
 * Full-screen media player canvas with four screens chosen by screenMode: a playlist, a file
 * browser, a playback view and a scrolling text page. showScreen swaps in the commands for a
 * screen and sets the mode. PAINT draws the screen, and KeyPressed and commandAction handle input
 * by testing screenMode or the command object. Browsing loads FileItem entries for currentDir,
 * adding copies them as FileInfo rows into the fixed playlist array, and openMedia builds a Mobile
 * Media API Player for the selected row. Playback state (player, isPlaying, mediaOpen, savedIndex,
 * position, duration) is shared by the key handlers, the END_OF_MEDIA listener and a RepaintThread
 * started with each playback, and showScreen must set screenMode before the first paint or key
 * press.
 */
package app.files;

import app.VideoPlayer.MainCl;
import app.teldetec.microedition.lcdui.Canvas;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import lib.Display;

/**
 * Acts as the CommandListener for the soft-key commands, which showScreen registers, and as the
 * PlayerListener that openMedia adds to each new player.
 */
public final class PlayerCanvas extends Canvas implements CommandListener, PlayerListener {

   public MainCl controller;
   public Display display;

   public int width;
   public int height;

   public int lineHeight;
   public Font font;
   
   public VideoControl videoControl;
   public VolumeControl volumeControl;
   public Player player;
   
   /**
    * Fixed capacity of 500, set in the constructor; only slots 0 to playlistSize-1 hold entries,
    * and the bulk add commands stop when the array is full.
    */
   public FileInfo playlist[];
   public int playlistSize = 0;
   /**
    * Selected playlist row, -1 when none; cmdPlay needs it above -1 and a non-empty playlist.
    */
   public int currentIndex = -1;

   /**
    * Pixel offset subtracted from each playlist row's y; playlist rows are 2*lineHeight tall.
    */
   public int playlistScrollY = 0;
   public int playlistScrollBase = 0;
   
   /**
    * showScreen rebuilds these as new objects on every screen change, and commandAction matches
    * them by identity, so they always refer to the commands currently shown.
    */
   public Command cmdBrowse;
   public Command cmdEnterPath;
   public Command cmdPlay;
   public Command cmdResume;
   public Command cmdRemove;
   public Command cmdClear;
   public Command cmdShuffle;
   public Command cmdOptions;
   public Command cmdOpenPlaylist;
   public Command cmdSavePlaylist;
   public Command cmdInfo;
   public Command cmdHelp;
   public Command cmdToPlaylist;
   public Command cmdVolume;
   public Command cmdGoToTime;
   public Command cmdAddFile;
   public Command cmdAddVideos;
   public Command cmdAddAudio;
   public Command cmdAddMedia;
   public Command cmdParent;
   public Command cmdPlaylistBack;
   public Command cmdLeave;
   public Command cmdInfoBack;

   /**
    * Text page for informacie mode, filled by loadAboutLines or loadHelpLines; infoScrollY is its
    * pixel offset, moved in steps of 20.
    */
   public ItemState infoLines[];
   public int infoLineCount;
   public int infoScrollY;

   /**
    * An empty string stands for the root list; deeper levels are segments joined with '/'.
    */
   public String currentDir = "";
   /**
    * Browser listing of currentDir; it stays null until a listing succeeds, and cmdBrowse then
    * falls back to the add form.
    */
   public FileItem entries[];
   public int selectedEntry;
   public int entryCount;

   public int browseScrollY;
   public int browseScrollBase = 0;

   /**
    * One of playlist, prehravanie, subory or informacie; it is set only by showScreen.
    */
   public String screenMode;
   /**
    * True from the end of openMedia, even when opening failed, until closePlayer runs.
    */
   public boolean mediaOpen = false;
   /**
    * Copy of the video flag passed to openMedia; when false, the playback view draws the entry
    * name and the NUM3 key does nothing.
    */
   public boolean fullscreenVideo;
   /**
    * pausePlayback(true) leaves this true, so screens that pause for a form or for the playlist
    * can tell that playback should restart.
    */
   public boolean isPlaying = false;
   /**
    * Index of the entry that openMedia last played; cmdResume and cmdToPlaylist move currentIndex
    * back to it after browsing the playlist has moved the selection.
    */
   public int savedIndex = -1;
   /**
    * Media times in microseconds, as the player reports them; formatTime divides by 1,000,000.
    */
   public long duration;
   /**
    * Volume level from 0 to 100 in steps of 10; the constructor overwrites it with 30.
    */
   public int volume = 10;
   public boolean muted = false;
   
   /**
    * Current repaint task and its thread; startProgressThread replaces them and stopProgressThread
    * clears them.
    */
   public RepaintThread progressTask;
   public Thread progressThread;
   public long position;
   
   /**
    * Indexed by FileItem.kind, 0 to 3; an image that fails to load stays null.
    */
   public Image icons[];

   public boolean showProgress = true;   
   public PathEntry formats[];


  /**
   * Shared generator for the shuffle command and for the random jump on key 1.
   */
  public Random random;


   /**
    * Replaces the text page with 26 fixed lines, each holding its text and an RGB colour, mixes
    * literals with controller.getText entries, and rewinds the scroll to the top; the caller then
    * switches to informacie mode.
    */
   public final void loadAboutLines() {
      infoLines = new ItemState[26];
      infoLineCount = 26;

      infoLines[0] = new ItemState("VideoPlayer",255,0,0);
      infoLines[1] = new ItemState("  "+controller.getText(0)+" ",255,0,0);
      infoLines[2] = new ItemState("",0,0,0);
      infoLines[3] = new ItemState("Copyright",0,0,255);
      infoLines[4] = new ItemState("Jan Novak",0,0,255);
      infoLines[5] = new ItemState("",0,0,0);

      infoLines[6] = new ItemState("",100,100,100);
      infoLines[7] = new ItemState("",0,0,0);
      infoLines[8] = new ItemState("",100,100,100);
      infoLines[9] = new ItemState("Модефикация,",0,0,0);
      infoLines[10] = new ItemState("Перевод от Kestrel",100,100,100);
 
      infoLines[11] = new ItemState("",0,0,0);       
      infoLines[12] = new ItemState(controller.getText(1),255,0,0);
      infoLines[13] = new ItemState(controller.getText(2),255,0,0);
      infoLines[14] = new ItemState(controller.getText(3),255,0,0);
      infoLines[15] = new ItemState(controller.getText(4),255,0,0);
      infoLines[16] = new ItemState(controller.getText(5),255,0,0);
      infoLines[17] = new ItemState(controller.getText(6),255,0,0);
      infoLines[18] = new ItemState("http://videoplayer.example",255,0,0);
      infoLines[19] = new ItemState("/podmienky",255,0,0);
      infoLines[20] = new ItemState("",0,0,0);
      infoLines[21] = new ItemState(controller.getText(7),0,0,0);
      infoLines[22] = new ItemState(controller.getText(8),0,0,0);
      infoLines[23] = new ItemState("http://videoplayer.example",0,0,0);
      infoLines[24] = new ItemState("/java/video_player",0,0,0);
      infoLines[25] = new ItemState("",0,0,0);
      infoScrollY = 0;
   }

   /**
    * Builds 27 lines: four heading pairs, then a key label in blue and its description in black
    * for keys 1 to 5, 0, *, # and 6. These are the keys that KeyPressed handles in prehravanie
    * mode.
    */
   public final void loadHelpLines() {
      infoLines = new ItemState[27];
      infoLineCount = 27;

      infoLines[0] = new ItemState(controller.getText(9),0,0,255);
      infoLines[1] = new ItemState(controller.getText(10),0,0,0);
      infoLines[2] = new ItemState(controller.getText(11),0,0,255);
      infoLines[3] = new ItemState(controller.getText(12),0,0,0);
      infoLines[4] = new ItemState(controller.getText(13),0,0,255);
      infoLines[5] = new ItemState(controller.getText(14),0,0,0);
      infoLines[6] = new ItemState(controller.getText(15),0,0,255);
      infoLines[7] = new ItemState(controller.getText(16),0,0,0);
      infoLines[8] = new ItemState("1",0,0,255);
      infoLines[9] = new ItemState(controller.getText(17),0,0,0);
      infoLines[10] = new ItemState("2",0,0,255);
      infoLines[11] = new ItemState(controller.getText(18),0,0,0);
      infoLines[12] = new ItemState("3",0,0,255);
      infoLines[13] = new ItemState(controller.getText(19),0,0,0);
      infoLines[14] = new ItemState("4",0,0,255);
      infoLines[15] = new ItemState(controller.getText(20),0,0,0);
      infoLines[16] = new ItemState("5",0,0,255);
      infoLines[17] = new ItemState(controller.getText(21),0,0,0);
      infoLines[18] = new ItemState("0",0,0,255);
      infoLines[19] = new ItemState(controller.getText(22),0,0,0);
      infoLines[20] = new ItemState("*",0,0,255);
      infoLines[21] = new ItemState(controller.getText(23),0,0,0);
      infoLines[22] = new ItemState("#",0,0,255);
      infoLines[23] = new ItemState(controller.getText(24),0,0,0);
      infoLines[24] = new ItemState("6",0,0,255);
      infoLines[25] = new ItemState(controller.getText(116),0,0,0);
      infoLines[26] = new ItemState("",0,0,0);
      infoScrollY = 0;
   }

   /**
    * True if the name contains a dot anywhere, so a name that starts with a dot also counts.
    */
   public final boolean hasExtension(String s) {
      if(s.indexOf('.')>=0)
	 return(true);
      else
	 return(false);
   }

   /**
    * Ten lower-case extensions. The third argument is the video flag, which openMedia callers and
    * showScreen read through findFormat.
    */
   public final void initFormats() {
      formats = new PathEntry[10];
      formats[0] = new PathEntry("3gp","3gp "+controller.getText(25),true);
      formats[1] = new PathEntry("mp4","mp4 "+controller.getText(25),true);
      formats[2] = new PathEntry("wav","wav - "+controller.getText(26),false);
      formats[3] = new PathEntry("amr","amr - "+controller.getText(26),false);
      formats[4] = new PathEntry("mid","mid - "+controller.getText(26),false);
      formats[5] = new PathEntry("mp3","mp3 - "+controller.getText(26),false);
      formats[6] = new PathEntry("mmf","mmf - "+controller.getText(26),false);
      formats[7] = new PathEntry("srt","srt - "+controller.getText(26),false);
      formats[8] = new PathEntry("imy","imy - "+controller.getText(26),false);
      formats[9] = new PathEntry("aac","aac - "+controller.getText(26),false);
   }

   /**
    * Returns the empty string for an extension that is not in the table.
    */
   public final String getFormatLabel(String s) {
      if(findFormat(s)!=null)
	 return(findFormat(s).label);
      else
	 return("");
   }
   
   /**
    * Linear scan with case-sensitive equals, so "MP4" does not match "mp4"; returns null when no
    * entry matches.
    */
   public final PathEntry findFormat(String s) {
      PathEntry r = null;
      for(int i=0;i<formats.length;i++)
      	 if(formats[i].name.equals(s)) {r = formats[i];break;}
      return(r);
   }
   
   /**
    * Rebuilds entries for currentDir and resets the selection and the scroll. An exception from
    * listFiles, a null list and an empty list all count as failure, so an empty folder cannot be
    * entered: the method moves up through cmdParent, which reloads the parent, and then shows an
    * alert. At the root, cmdParent does nothing and entries keeps its old value.
    */
   public final void loadEntries() {
      boolean failed = false;
      String list[] = null;
      if(currentDir.equals(""))
	 list = FileAccess.listRoots();
      else
       {
	  try { list = FileAccess.listFiles(currentDir,true); }
	  catch(Exception e) { failed = true; }
       }
      
      if(list==null) failed = true;
      else if(list.length == 0) failed = true;
      
      if(!failed)
       {
	  entries = new FileItem[list.length];
	  for(int i=0;i<list.length;i++)
      	     entries[i] = new FileItem(list[i],currentDir,this);
      	  selectedEntry = 0;
      	  entryCount = entries.length;
      	  browseScrollY = 0;
       }

      if(failed)
       {
	  commandAction(cmdParent,this);
	  controller.showAlert(controller.getText(27),this);
       }
   }

   /**
    * Full screen mode is asked for before width and height are read. The launcher's runtime keeps
    * the canvas out of it (lib.Canvas), so they measure the screen above the soft keys.
    */
   public PlayerCanvas(MainCl controller,Display display) {
      this.controller = controller;
      this.display = display;
      this.font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
      // Rows are the font height plus 2 px; playlist rows use twice this height.
      this.lineHeight = font.getHeight()+2;
      setFullScreenMode(true);
      width = getWidth();
      height = getHeight();

      random = new Random();
      playlist = new FileInfo[500];
      playlistSize = 0;
      volume = 30;
      icons = new Image[4];
      // Loads /0.png to /3.png to match the kind values; an IOException leaves that slot null.
      for(int i=0;i<4;i++)
       {
	  try { icons[i] = Image.createImage("/"+i+".png"); }
	  catch(IOException e) {}
       }
      initFormats();
   }

   /**
    * Draws the screen for screenMode, and each branch first fills the whole area. screenMode must
    * not be null, since equals is called on it.
    */
   public final void PAINT(Graphics g) {
      g.setFont(font);
      if(screenMode.equals("playlist"))
       {
	  g.setColor(255,255,255);
     	  g.fillRect(0,0,width,height);
	  
	  if(playlistSize!=0)
	   {
	      // Draws every row, including rows scrolled off screen. Row i starts at i*2*lineHeight
	      // minus the scroll, with the name in the top half and mimeType in the bottom half.
	      for(int i=0;i<playlistSize;i++)
	       {
		  if(i==currentIndex)
		   {
		      g.setColor(200,255,200);
		      g.fillRect(0,i*lineHeight*2-playlistScrollY,width-1,lineHeight*2);
		      g.setColor(0,0,0);
		      g.drawRect(0,i*lineHeight*2-playlistScrollY,width-1,lineHeight*2);
		   }
		  
		  if(playlist[i].kind==1) g.setColor(255,0,0);
		  else if(playlist[i].kind==2) g.setColor(0,150,0);
		  else g.setColor(0,0,0);
		  
		  g.drawString(playlist[i].name,2,i*lineHeight*2-playlistScrollY+2,20);
		  g.drawString(playlist[i].mimeType,2,i*lineHeight*2-playlistScrollY+lineHeight+2,20);
	       }
	   }
	  else
	   {
	      g.setColor(0,0,0);
	      g.drawString(controller.getText(28),2,2,20);
	   }
       }

      if(screenMode.equals("prehravanie"))
       {
	  // The background colour comes from three integer settings; the bottom strip is then filled
	  // again in the same colour.
	  g.setColor(controller.getIntSetting("grafika_pozadie_r"),controller.getIntSetting("grafika_pozadie_g"),controller.getIntSetting("grafika_pozadie_b"));

 	  g.fillRect(0,0,width,height);
	  g.fillRect(0,height-12,width,12);
	  
	  // Without video output, the entry name is drawn in a black band across the middle instead.
	  if(!fullscreenVideo)
	   {
	      g.setColor(0,0,0);
	      g.fillRect(0,height/2-8,width,16);
	      g.setColor(255,255,255);
	      g.drawString(playlist[currentIndex].name,width/2,height/2-6,Graphics.TOP | Graphics.HCENTER);
	   }
	  
	  // Uses two rows at the bottom: the time text above, then a bar whose filled width is
	  // position*width/duration. At 30 s of 120 s on a 176 px screen, the bar is 44 px wide.
	  if(showProgress)
	   {
	      g.setColor(0,0,0);
	      g.fillRect(0,height-2*lineHeight,width,2*lineHeight);
	      g.setColor(255,255,255);
	      g.drawString(formatTime(position)+" / "+formatTime(duration),width/2,height-2*lineHeight+1,Graphics.TOP | Graphics.HCENTER);
	 
	      g.drawRect(0,height-lineHeight,width,lineHeight);
	      g.fillRect(0,height-lineHeight,(int)(position*width/duration),lineHeight);
	   }
       }

      if(screenMode.equals("subory"))
       {
	  g.setColor(255,255,255);
	  g.fillRect(0,0,width,height);
	  
	  g.setColor(0,0,0);
	  for(int i=0;i<entries.length;i++)
       	   {
	      if(i==selectedEntry)
	       {
		  g.setColor(200,255,200);
		  g.fillRect(0,i*lineHeight-browseScrollY,width-1,lineHeight);
		  g.setColor(0,0,0);
		  g.drawRect(0,i*lineHeight-browseScrollY,width-1,lineHeight);
	       }
	      
	      // Uses kind as the icon index, so it must be 0 to 3; the text starts at x=15, right of
	      // the icon.
	      g.drawImage(icons[entries[i].kind],2,i*lineHeight-browseScrollY+1,20);
	      
	      if(entries[i].kind==0) g.setColor(0,0,255);
	      else if(entries[i].kind==1) g.setColor(255,0,0);
	      else if(entries[i].kind==2) g.setColor(0,150,0);
	      else g.setColor(150,150,150);
	      
	      g.drawString(entries[i].name,15,i*lineHeight-browseScrollY+2,20);
	   }
	  // Bottom bar with currentDir right-aligned 20 px from the edge; this is the lineHeight
	  // margin that clampScroll is given for this screen.
	  g.setColor(0xA8D6F4);
	  g.fillRect(0,height-lineHeight,width,lineHeight);
	  g.setColor(0,0,0);
	  g.drawString(currentDir,width-20,height-lineHeight+2,Graphics.RIGHT | Graphics.TOP);
       }

      if(screenMode.equals("informacie"))
       {
	  g.setColor(255,255,255);
     	  g.fillRect(0,0,width,height);
     	  
     	  // Each line has its own colour and sits lineHeight below the previous one, shifted up by
     	  // infoScrollY.
     	  for(int i=0;i<infoLineCount;i++)
	   {
	      g.setColor(infoLines[i].red,infoLines[i].green,infoLines[i].blue);
	      g.drawString(infoLines[i].text,2,i*lineHeight+2-infoScrollY,20);
	   }
       }
   }

   /**
    * Acts only on END_OF_MEDIA; all other player events are ignored.
    */
   public final void playerUpdate(Player player,String event,Object data) {
      if(event.equals(PlayerListener.END_OF_MEDIA))
       {
	  onMediaEnded();
       }
   }

   /**
    * Follows the prehravanie_koniecvidea setting. Value 0 steps by the poradie setting (0 next, 1
    * previous, 2 random) and opens that entry if checkIndexRange finds it in range. Value 1
    * rewinds and plays again, 2 pauses, and 3 pauses and rewinds. The pauses pass false, so
    * isPlaying becomes false.
    */
   public final void onMediaEnded() {
      if(controller.getIntSetting("prehravanie_koniecvidea")==0)
       {
	   if(controller.getIntSetting("poradie")==0) currentIndex++;
	   if(controller.getIntSetting("poradie")==1) currentIndex--;
	   if(controller.getIntSetting("poradie")==2) 	  currentIndex = new Random().nextInt(playlistSize);
	   // When the step has left the list, checkIndexRange has already handed over to
	   // onPlaylistEnded, so nothing is opened here.
	   if(!checkIndexRange())
	    openMedia(playlist[currentIndex].path,findFormat(playlist[currentIndex].extension).video);
       }
      if(controller.getIntSetting("prehravanie_koniecvidea")==1)
       {
      	  seekTo(0);
       	  startPlayback();
       }
      if(controller.getIntSetting("prehravanie_koniecvidea")==2)
       {
      	  pausePlayback(false);
       }
      if(controller.getIntSetting("prehravanie_koniecvidea")==3)
       {
      	  pausePlayback(false);
      	  seekTo(0);
       }
   }

   /**
    * Returns false when currentIndex lies within 0..playlistSize-1; otherwise it calls
    * onPlaylistEnded and returns true. With an empty playlist, every index is out of range.
    */
   public final boolean checkIndexRange() 
    {
	   
	   boolean r;	   
	   if(currentIndex >= 0 && currentIndex <= playlistSize-1) r = false;
       	   else
       	   {
	      r = true;
	      onPlaylistEnded();
       	   }

           return(r);
    }
   
   /**
    * Setting 0 wraps around (past the end to 0, before the start to the last entry) and plays on.
    * Setting 1 pauses on the entry that ended. Other values leave things as they are.
    */
   public final void onPlaylistEnded() {
      if(controller.getIntSetting("prehravanie_koniecplaylistu")==0)
       {
      	  // Example with 5 entries: index 5, past the last entry, becomes 0, and index -1 becomes
      	  // 4.
      	  if(currentIndex<0) currentIndex = playlistSize-1;
  	  if(currentIndex>playlistSize-1) currentIndex = 0;
	  openMedia(playlist[currentIndex].path,findFormat(playlist[currentIndex].extension).video);
       }
      if(controller.getIntSetting("prehravanie_koniecplaylistu")==1)
       {
       	  currentIndex = savedIndex;
       	  pausePlayback(false);
       }
   }

   /**
    * Tests the command against every field by identity, one if after another; loadEntries and
    * KeyPressed also call this method directly to reuse the command handling.
    */
   public final void commandAction(Command c,Displayable d) {
      if(c==cmdLeave)
       {
	  controller.exitApp();
       }

      if(c==cmdBrowse)
       {
  	  // Loads the listing only on first use. An exception from the root listing is swallowed, and
  	  // if entries is still null the controller's path-entry form is shown instead.
  	  try {
    	     if(entries==null) loadEntries();
  	  } catch(Exception e) {}
	  if(entries==null)
	   { 
     	     System.out.println(1);
	     controller.showAddForm();
	   }
	  else
	     showScreen("subory");
       }

      if(c==cmdEnterPath)
       {
      	  controller.showAddForm();
       }

      if(c==cmdPlay)
       {
	  	  // savedIndex is set before opening, so cmdResume and cmdToPlaylist return to this entry.
	  	  if (currentIndex > -1 && playlistSize>0)
	  	   {
		  	      showScreen("prehravanie");
		  	      savedIndex = currentIndex;
		  	openMedia(playlist[currentIndex].path,findFormat(playlist[currentIndex].extension).video);
		   }
       }

      if(c==cmdResume)
       {
	  // Restarts only if playback was running when pausePlayback(true) paused it; a player that
	  // was paused by the user stays paused, though the screen still changes.
	  if(mediaOpen)
	   {
	      	      showScreen("prehravanie");
	      	      try {
		      		 if(isPlaying) startPlayback();
	      	      	      }
	              catch(Exception e) {System.out.print("Chyba:\n"+e+"\n");}
       	      	      currentIndex = savedIndex;
	   }
       }

      if(c==cmdRemove)
       {
	  // Deletes the currentIndex row by shifting later rows down one place. For example, with 5
	  // entries and index 2, rows 3 and 4 move to 2 and 3, the size becomes 4 and the selection
	  // moves to 1.
	  if(playlistSize>0)
	   {
	      for(int i=currentIndex;i<playlistSize-1;i++)
      		 playlist[i] = playlist[i+1];
	      playlistSize--;

	      currentIndex--;
	      if(currentIndex<0) currentIndex = 0;
	   }

       	  repaint();
       }

      if(c==cmdClear)
       {
	  // Nulls the used slots and leaves no selection.
	  for(int i=0;i<playlistSize;i++)
      	     playlist[i] = null;
	  playlistSize = 0;
	  
	  currentIndex = -1;

	  repaint();
       }

      if(c==cmdShuffle)
       {
	  // Performs 4*playlistSize random swaps of two slots. With an empty playlist the loop runs
	  // zero times, so nextInt never gets 0, and the size check in cmdPlay keeps the reset index 0
	  // from being used.
	  for(int i=0;i<playlistSize*4;i++)
	   {
	      int i1 = random.nextInt(playlistSize);
	      int i2 = random.nextInt(playlistSize);
	      FileInfo temp = playlist[i1];
	      playlist[i1] = playlist[i2];
	      playlist[i2] = temp;
	   }
	  currentIndex = 0;
	  repaint();
       }

      if(c==cmdOptions)
       {
	  // The menu list is built on first use and reused afterwards.
	  if(controller.menuList==null) controller.showMenu();
	  display.setCurrent(controller.menuList);
       }

      // The player stays open behind the playlist, paused, so cmdResume can go on with it.
      if(c==cmdToPlaylist)
       {
      	  pausePlayback(true);
	  showScreen("playlist");
	  currentIndex = savedIndex;
       }

      if(c==cmdAddFile)
       {
	  // Kind 0 is entered as a folder by extending currentDir, with no slash added at the root.
	  // Kind 3 is ignored. Any other kind is appended to the playlist as one FileInfo and
	  // selected.
	  if(entries[selectedEntry].kind==0)
	   {
	      if(currentDir.equals(""))
      		 currentDir = entries[selectedEntry].path;
              else	      
      	      	 currentDir = currentDir+"/"+entries[selectedEntry].path;
      	      loadEntries();
              showScreen("subory");
	   }
      	  else if(entries[selectedEntry].kind!=3)
	   {
	     playlist[playlistSize] = new FileInfo(currentDir+"/"+entries[selectedEntry].path,this);
	     playlistSize++;

	     currentIndex = playlistSize-1;
	     playlistScrollY = 0;
	     showScreen("playlist");
	   }
       }

      if(c==cmdAddVideos)
       {
	  // Appends every kind 1 entry of the current directory in listing order, while the 500
	  // slots last, then selects the last one.
	  for(int i=0;i<entryCount && playlistSize<playlist.length;i++)
      	     if(entries[i].kind==1)
	      {
	     playlist[playlistSize] = new FileInfo(currentDir+"/"+entries[i].path,this);
   		 playlistSize++;
	      }

	  // Selects the last row; this is -1 if the playlist is still empty.
	  currentIndex = playlistSize-1;
	  playlistScrollY = 0;
	  showScreen("playlist");
       }

      if(c==cmdAddAudio)
       {
	  // Works like cmdAddVideos but takes kind 2 entries.
	  for(int i=0;i<entryCount && playlistSize<playlist.length;i++)
      	     if(entries[i].kind==2)
	      {
	         playlist[playlistSize] = new FileInfo(currentDir+"/"+entries[i].path,this);
		 playlistSize++;
	      }
          
	  currentIndex = playlistSize-1;
	  playlistScrollY = 0;
	  showScreen("playlist");
       }

      if(c==cmdAddMedia)
       {
	  // Works like cmdAddVideos but takes kind 1 and kind 2 entries together.
	  for(int i=0;i<entryCount && playlistSize<playlist.length;i++)
      	     if(entries[i].kind==1 || entries[i].kind==2)
	      {
		 playlist[playlistSize] = new FileInfo(currentDir+"/"+entries[i].path,this);
   		 playlistSize++;
	      }

	  currentIndex = playlistSize-1;
	  playlistScrollY = 0;
	  showScreen("playlist");
       }

      // Strips the last path segment. For E:/Videos/Clips, characters move into fileName until a
      // '/' is met, giving Clips and E:/Videos/; the trailing slash is then dropped, leaving
      // E:/Videos. A path without '/' empties out and returns to the root list. After reloading,
      // the entry whose path equals the removed segment is selected again.
      if(c==cmdParent)
       {
	  if(!currentDir.equals(""))
	   {
	      String fileName = "";
	      StringBuffer buffer = new StringBuffer(currentDir.length());
     	      buffer.append(currentDir);
	      // The last character is moved without a check, so a trailing '/' does not end the scan
	      // at once.
	      fileName = fileName+buffer.charAt(buffer.length()-1);
	      buffer.deleteCharAt(buffer.length()-1);
	      
	      while(true)
	      {
        	 if(buffer.charAt(buffer.length()-1)==('/')) break;
        	 
      		 fileName = buffer.charAt(buffer.length()-1)+(fileName);
        	 
        	 buffer.deleteCharAt(buffer.length()-1);
        	 if(buffer.length()==0) break;
	      }
	      
	      // Drops the separating '/'; the buffer is empty here when no slash was found.
	      if(buffer.length()>0) buffer.deleteCharAt(buffer.length()-1);
	      
	      currentDir = buffer.toString();
	      loadEntries();
	      
	      for(int i=0;i<entries.length;i++)
      		 if(entries[i].path.equals(fileName))
       		   {
      		      selectedEntry = i;
      		      break;
       		   }
	      
		 showScreen("subory");
	   }
       }

      if(c==cmdPlaylistBack)
       {
	  showScreen("playlist");
       }

      if(c==cmdOpenPlaylist)
       {
	  controller.loadPlaylists();
       }

      if(c==cmdSavePlaylist)
       {
	  // Builds the save form and then shows the controller's form field.
	  controller.showSaveForm();
	  display.setCurrent(controller.form);
       }
      
      if(c==cmdInfoBack)
       {
	  showScreen("playlist");
       }

      if(c==cmdHelp)
       {
	  loadHelpLines();
	  showScreen("informacie");
       }

      if(c==cmdInfo)
       {
      loadAboutLines();
      showScreen("informacie");
       }

      if(c==cmdGoToTime)
       {
      	  // Pauses with resume=true so that isPlaying stays true; the time form is created once
      	  // and reused.
      	  pausePlayback(true);
      	  if(controller.timeForm==null) controller.showTimeForm();
      	  display.setCurrent(controller.timeForm);
       }

      if(c==cmdVolume)
       {
            // Pauses in the same way as cmdGoToTime before the volume form is shown.
            pausePlayback(true);
	    controller.showVolumeForm();
       }
   }

       /**
        * Each mode's branch returns, so a key is handled by one screen only.
        */
       public final void KeyPressed(int keyCode) {
		   
		      if(screenMode.equals("playlist"))
		       {
			  // In the list screens, -1 or -59 moves up and -2 or -60 moves down, wrapping at both
			  // ends; -5 or -26 acts as select.
			  if(keyCode==-59 || keyCode==-1)
			   {
			      currentIndex--;
			      if(currentIndex<0) currentIndex = playlistSize-1;
			   }
			  
			  if(keyCode==-60 || keyCode==-2)
			   {
			      currentIndex++;
			      if(currentIndex>playlistSize-1) currentIndex = 0;
			   }
		
			  // Select plays the highlighted entry through cmdPlay, which switches to prehravanie.
			  if(keyCode==-26 || keyCode==-5)
			   {
			      commandAction(cmdPlay,this);
			   }
		
			  clampScrollToSelection();
		       	  repaint();
		       	  return;
		       }
		
		      if(screenMode.equals("subory"))
		       {
			  if(keyCode==-59 || keyCode == -1)
			   {
			      selectedEntry--;
			      if(selectedEntry<0) selectedEntry = entryCount-1;
			   }
			  
			  if(keyCode==-60 || keyCode == -2)
			   {
			      selectedEntry++;
			      if(selectedEntry>entryCount-1) selectedEntry = 0;
			   } 
			  
			  // Select enters a folder or adds a file through cmdAddFile.
			  if(keyCode==-26 || keyCode==-5)
			   {
			      commandAction(cmdAddFile,this);
			   }
		          
			  clampScrollToSelection();
			  repaint();
			  return;
		       }
		 
		      if(screenMode.equals("informacie"))
		       {
			  if(keyCode==-59 || keyCode==-1)
			   {
			      // Scrolls 20 px at a time. Down is allowed only while the text still reaches
			      // below the screen: 27 lines of 12 px on a 160 px screen stop at an offset of
			      // 180, because 324-180 is not above 160.
			      infoScrollY -= 20;
			      if(infoScrollY<0) infoScrollY = 0;
			   }
		
			  if((keyCode==-60 || keyCode==-2) && infoLineCount*lineHeight-infoScrollY>height)
			   {
			      infoScrollY += 20;
			   }
		
			  clampScrollToSelection();
		          repaint();
			  return;
		       }
		
		      if(screenMode.equals("prehravanie"))
		       {
			  // Up and down change the volume by 10 within 0 to 100 and apply it at once.
			  if(keyCode==-59 || keyCode==-1)
			   {
			      volume += 10;
			      if(volume>100) volume = 100;
			      applyVolume();
			   }
		
			  if(keyCode==-60 || keyCode==-2)
			   {
			      volume -= 10;
			      if(volume<0) volume = 0;
			      applyVolume();
			   }
		
			  // Left and right open the previous or next entry, wrapping around the list.
			  if(keyCode==-61 || keyCode==-3)
			   {
			      currentIndex--;
		              if(currentIndex<0)  currentIndex = playlistSize-1;
			      openMedia(playlist[currentIndex].path,findFormat(playlist[currentIndex].extension).video);
			   }
		
			  if(keyCode==-62 || keyCode==-4)
			   {
			      currentIndex++;
			      if(currentIndex>playlistSize-1) currentIndex = 0;
			      openMedia(playlist[currentIndex].path,findFormat(playlist[currentIndex].extension).video);
			   }
		
			    // Key 1 opens a random entry; key 2 reopens the current entry from the start.
			    if (keyCode == KEY_NUM1)
			    {
			  	  currentIndex = random.nextInt(playlistSize);
			  	  openMedia(playlist[currentIndex].path,findFormat(playlist[currentIndex].extension).video);
			    }
		
			    if (keyCode == KEY_NUM2)
			    {
			  	  openMedia(playlist[currentIndex].path,findFormat(playlist[currentIndex].extension).video);
			    }
		
			  // Select toggles between pause, which sets isPlaying false, and play.
			  if(keyCode==-26 || keyCode==-5)
			   {
			      if(isPlaying)
				pausePlayback(false);
			      else
				startPlayback();
			   }
			     
			  if(keyCode==KEY_NUM0)
			   {
			      muted = !muted;
			      applyVolume();
			   }
		   
			  // A screenshot needs videoControl, which openMedia sets only when the entry was
			  // opened with video output.
			  if(keyCode==KEY_NUM3 && fullscreenVideo)
			   {
		               takeScreenshot();
			   }
		
			  if(keyCode==KEY_NUM4)
			   {
			      commandAction(cmdGoToTime,this);
			   }
			  
			  if(keyCode==KEY_NUM5)
			   {
			      commandAction(cmdVolume,this);
			   }
			  
			  if(keyCode==KEY_NUM6)
			   {
			      showProgress = !showProgress;
			      repaint();
			   }
			  
			  // The * and # keys jump 20 s (20,000,000 microseconds) back or forward from
			  // position; seekTo keeps the target within the media.
			  if(keyCode==KEY_STAR)
			   {
			      pausePlayback(false);
		              seekTo(position-20*1000*1000);
			      startPlayback();
			   }
			  
			  if(keyCode==KEY_POUND)
			   {
			      pausePlayback(false);
		              seekTo(position+20*1000*1000);
			      startPlayback();
			   }
		       }
		   }

   /**
    * Needs volumeControl from openMedia. Mute and level are set separately, so unmuting brings
    * back the stored level.
    */
   public final void applyVolume() {
      volumeControl.setMute(muted);
      volumeControl.setLevel(volume);
   }

   // Scrolls so that the row at y keeps a quarter-screen margin from the edges
   public final int clampScroll(int y,int ys,int m,int h,int pY) {
      // y is the row top, ys the content height, m the space kept at the bottom, h the row height
      // and pY the current offset. With height 160, m 0, 24 px rows and row 10 of 20: y is 240,
      // the margin is 40, and the bottom test gives 240+24+40-160 = 144. That is under the limit
      // 481-160, so the row is drawn at 96.
      int p = pY;
      ys++;
      if(y-(height-m)/4-p<0) p = y-(height-m)/4;
      if(y+h+(height-m)/4-p>height-m) p = y+h+(height-m)/4-height+m;
      // Caps the offset so the view does not scroll past the end of the content, then floors it at
      // 0 for lists shorter than the screen.
      if(p>ys-height+m) p = ys-height+m;
      if(p<0) p = 0;
      return(p);
   }

   /**
    * Browse rows leave lineHeight at the bottom for the path bar; playlist rows are twice as tall
    * and use the whole height. Other modes keep their scroll.
    */
   public final void clampScrollToSelection() {
      if(screenMode.equals("subory")) browseScrollY = clampScroll(browseScrollBase+selectedEntry*lineHeight,browseScrollBase+entryCount*lineHeight,lineHeight,lineHeight,browseScrollY);
      if(screenMode.equals("playlist")) playlistScrollY = clampScroll(playlistScrollBase+currentIndex*lineHeight*2,playlistScrollBase+playlistSize*lineHeight*2,0,lineHeight*2,playlistScrollY);
   }

   /**
    * Held keys are forwarded to leyPressed.
    */
   public final void keyRepeated(int key) {
      leyPressed(key);
   }

   /**
    * Removes all 23 command fields, then creates and adds new ones for the target mode, so only
    * that mode's commands show and the fields hold the objects that commandAction compares
    * against. The mode is stored last, then the scroll is clamped for it and a repaint is
    * requested.
    */
   public final void showScreen(String mode) {
      removeCommand(cmdBrowse);
      removeCommand(cmdEnterPath);
      removeCommand(cmdPlay);
      removeCommand(cmdResume);
      removeCommand(cmdRemove);
      removeCommand(cmdClear);
      removeCommand(cmdShuffle);
      removeCommand(cmdOptions);
      removeCommand(cmdOpenPlaylist);
      removeCommand(cmdSavePlaylist);
      removeCommand(cmdInfo);
      removeCommand(cmdHelp);
      removeCommand(cmdToPlaylist);
      removeCommand(cmdVolume);
      removeCommand(cmdGoToTime);
      removeCommand(cmdAddFile);
      removeCommand(cmdAddVideos);
      removeCommand(cmdAddAudio);
      removeCommand(cmdAddMedia);
      removeCommand(cmdParent);
      removeCommand(cmdPlaylistBack);
      removeCommand(cmdLeave);
      removeCommand(cmdInfoBack);

      if(mode.equals("playlist"))
       {
	  if (videoControl!=null)
	      videoControl.setVisible(false);
	  
	  cmdBrowse = new Command(controller.getText(29),Command.SCREEN,1);
	  cmdEnterPath = new Command(controller.getText(117),Command.SCREEN,1);
	  cmdPlay = new Command(controller.getText(30),Command.SCREEN,2);
	  cmdResume = new Command(controller.getText(31),Command.BACK,3);
      	  cmdRemove = new Command(controller.getText(32),Command.SCREEN,4);
      	  cmdClear = new Command(controller.getText(33),Command.SCREEN,5);
      	  cmdShuffle = new Command(controller.getText(34),Command.SCREEN,6);
	  cmdOptions = new Command(controller.getText(35),Command.SCREEN,7);
          cmdOpenPlaylist = new Command(controller.getText(36),Command.SCREEN,8);
	  cmdSavePlaylist = new Command(controller.getText(37),Command.SCREEN,9);
     	  cmdHelp = new Command(controller.getText(38),Command.SCREEN,10);
	  cmdInfo = new Command(controller.getText(39),Command.SCREEN,11);
	  cmdLeave = new Command(controller.getText(40),Command.SCREEN,50);

	  addCommand(cmdBrowse);
	  addCommand(cmdEnterPath);
	  addCommand(cmdPlay);
	  addCommand(cmdResume);
          addCommand(cmdRemove);
          addCommand(cmdClear);
          addCommand(cmdShuffle);
          addCommand(cmdOptions);
          addCommand(cmdOpenPlaylist);
          addCommand(cmdSavePlaylist);
          addCommand(cmdHelp);
          addCommand(cmdInfo);
          addCommand(cmdLeave);
          
          // Leaving playback stops the progress repaints; the video is hidden, but the player
          // stays open.
          stopProgressThread();
           
          // Turn the backlight off on devices that support it
          try {lib.Class.borName("com.siemens.mp.game.Light"); Backlight.turnOff();}
          catch(Exception e) {}
          
          // Each lookup has its own try, so a failure in the first does not skip the second.
          try {lib.Class.borName("com.nokia.mid.ui.DeviceControl"); NokiaLight.turnOff();}
          catch(Exception e) {}

       }
      
      if(mode.equals("prehravanie"))
       {

	  // currentIndex must point at an entry with a known extension, because the video check below
	  // looks up its format.
	  if (videoControl!=null)
	       videoControl.setVisible(true);
	  
	  cmdToPlaylist = new Command(controller.getText(41),Command.BACK,1);
	  cmdVolume = new Command(controller.getText(42),Command.SCREEN,2);
	  cmdGoToTime = new Command(controller.getText(43),Command.SCREEN,3);
	  cmdLeave = new Command(controller.getText(44),Command.SCREEN,50);

	  addCommand(cmdToPlaylist);
          addCommand(cmdVolume);
	  addCommand(cmdGoToTime);
          addCommand(cmdLeave);
          
                 // Keep the backlight on while a video format is played
                 if (findFormat(playlist[currentIndex].extension).video) {
                      try {lib.Class.borName("com.siemens.mp.game.Light"); Backlight.turnOn();}
                      catch(Exception e) {}
                      
                      try {lib.Class.borName("com.nokia.mid.ui.DeviceControl"); NokiaLight.turnOn();}
                      catch(Exception e) {}
                 }

       }
      
      if(mode.equals("subory"))
       {
	  cmdAddFile = new Command(controller.getText(45),Command.SCREEN,1);
	  cmdAddVideos = new Command(controller.getText(46),Command.SCREEN,2);
	  cmdAddAudio = new Command(controller.getText(47),Command.SCREEN,3);
          cmdAddMedia = new Command(controller.getText(48),Command.SCREEN,4);
      	  // cmdParent is this screen's BACK command and leads one folder up.
      	  cmdParent = new Command(controller.getText(49),Command.BACK,6);
      	  cmdPlaylistBack = new Command(controller.getText(50),Command.SCREEN,7);

	  addCommand(cmdAddFile);
	  addCommand(cmdAddVideos);
	  addCommand(cmdAddAudio);
          addCommand(cmdAddMedia);
      	  addCommand(cmdParent);
      	  addCommand(cmdPlaylistBack);
       }

      if(mode.equals("informacie"))
       {
	  cmdInfoBack = new Command(controller.getText(51),Command.BACK,1);
	  addCommand(cmdInfoBack);
       }
      setCommandListener(this);

      screenMode = mode;

      clampScrollToSelection();
      repaint();
   }

   /**
    * Converts microseconds to text, with two-digit minutes and seconds and hours only when they
    * are non-zero. 3,725,000,000 becomes 3725 s, then 1 h, 2 min and 5 s, shown as 1:02:05;
    * 65,000,000 gives 01:05.
    */
   public final String formatTime(long time) {
      long h = 0;
      long m = 0;
      long s = 0;
      time = time/1000000;
      
      while(true) {if(time<3600) break; time -= 3600; h++;}
      while(true) {if(time<60) break; time -= 60; m++;}
      s = time;
      
      String fh = h+"";
      String fm = m+"";
      String fs = s+"";

      while(fm.length()<2) fm = "0"+fm;
      while(fs.length()<2) fs = "0"+fs;
      
      String result = "";
      if(h>0) result = result+fh+":";
      result = result+fm+":";
      result = result+fs;
      
      return(result);
   }

   /**
    * The boolean says whether to set up video output. Callers pass the format's video flag,
    * which initFormats sets true only for 3gp and mp4. errorStage records the last step reached
    * and is appended to the failure alert.
    */
   public final void openMedia(String url,boolean fullscreen) {
      // Closes the previous player first, so that its resources are released before the new one is
      // created.
      if(mediaOpen) closePlayer();

      boolean error = false;
      int errorStage = 0;
      try {
	 // errorStage is advanced before each step, so the number in the alert tells which call threw.
	 errorStage = 1;
	 player = Manager.createPlayer("file:///"+url);
	 errorStage = 2;
	 player.addPlayerListener(this);
	 errorStage = 3;
	 // realize and prefetch must succeed before the controls are queried.
	 player.realize();
	 errorStage = 4;
	 player.prefetch();
	 errorStage = 5;
	 volumeControl = (VolumeControl)player.getControl("VolumeControl");
	 errorStage = 6;
	 System.out.println("OK");

	 applyVolume();
	 errorStage = 7;
	 
	 if(fullscreen)
      	  {
      	        errorStage = 8;
		videoControl = (VideoControl)player.getControl("VideoControl");
		errorStage = 9;
      	      	videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this);
	      	errorStage = 9; 
      	      	int videoWidth = videoControl.getSourceWidth();
      	      	errorStage = 10;
      	      	int videoHeight = videoControl.getSourceHeight();
              	errorStage = 11;

              	// Scales down to fit while keeping the aspect ratio. A 320x240 source on a 176x208
              	// screen becomes 176x132 and is centred at (0, 38); smaller sources keep their
              	// size.
              	if(videoWidth>width) {videoHeight = videoHeight*width/videoWidth; videoWidth = width;}
              	if(videoHeight>height) {videoWidth = videoWidth*height/videoHeight; videoHeight = height;}

              	errorStage = 12;
      		videoControl.setDisplaySize(videoWidth,videoHeight);
		errorStage = 13;
        	videoControl.setDisplayLocation(width/2-videoWidth/2,height/2-videoHeight/2);
	      	errorStage = 14;
      	      	videoControl.setVisible(true);
      	  }

	 errorStage = 15;
      	 // The player may report an unknown length as a negative value; seekTo then skips its
      	 // upper bound.
      	 duration = player.getDuration();

	 errorStage = 16;
      	 repaint();
      	 errorStage = 17;
      	 
      	 startPlayback();
      	 errorStage = 18;
      	 isPlaying = true;
      	 errorStage = 19;
      	 savedIndex = currentIndex;
      	 errorStage = 20;
      	 
      }
      catch(Exception e)
       {
      	  error = true;
      	System.out.println(e);
       }
      
      // mediaOpen is set even after a failure, so that closePlayer below actually closes the
      // partly built player.
      position = 0;
      mediaOpen = true;
      fullscreenVideo = fullscreen;

      if(error)
       {
      	  closePlayer();
      	  showScreen("playlist");
	  controller.showAlert(controller.getText(52)+"\n"+errorStage,this);
       }
   }

   /**
    * Does nothing unless mediaOpen is set, and clears the player and the video control.
    */
   public final void closePlayer() {
      if(mediaOpen)
       {
      if(player!=null) player.close();

      player = null;
      videoControl = null;

      mediaOpen = false;
       }
   }

   /**
    * isPlaying and the progress thread change only after start succeeds; an exception is printed
    * and leaves them as they were.
    */
   public final void startPlayback() {
      try {
	 player.start();
	 isPlaying = true;
	 startProgressThread();
      } catch(Exception e) {System.out.print("Chyba:\n"+e+"\n");}
   }

   /**
    * resume=true pauses but keeps isPlaying true, as the playlist, time, volume and screenshot
    * paths use it so that playback can restart; false marks playback as stopped.
    */
   public final void pausePlayback(boolean resume) {
      try {
	 stopProgressThread();
      	 player.stop();
	 if(!resume) isPlaying = false;
      } catch(Exception e) {System.out.print("Chyba:\n"+e+"\n");}
   }

   /**
    * Stops any previous task first so that one RepaintThread is current; the new task is given
    * this canvas.
    */
   public final void startProgressThread() {
      stopProgressThread();
      
      progressTask = new RepaintThread(this);
      progressThread = new Thread(progressTask);
      progressThread.start();
   }

   /**
    * Sets the finished flag and drops both references; it does not wait for the thread to end.
    */
   public final void stopProgressThread() {
      if(progressTask != null)
       {
      	  progressTask.finished = true;
      	  progressTask = null;
      	  progressThread = null;
       }
   }

   /**
    * Clamps to 0 and, when the duration is known, to duration-1; position changes only after
    * setMediaTime succeeds.
    */
   public final void seekTo(long time) {
      if(time<0) time = 0;
      if(duration>0 && time>duration) time = duration-1;

      try {
 	 player.setMediaTime(time);
 	 position = time;
      } catch(Exception e) {System.out.print("abcdefgh:\n"+e+"\n");}
   }

   /**
    * Pauses with resume=true, takes a frame from videoControl in its default snapshot format and
    * saves it under the screenshot setting folder. The file name is the entry name plus a
    * date_time stamp and .jpg. Playback restarts afterwards if isPlaying is still set, and any
    * failure is printed and skipped.
    */
   public final void takeScreenshot() {
      pausePlayback(true);
      try {
	 byte data[] = null;
	 
      	 Calendar cal = Calendar.getInstance();

      	 String year = cal.get(Calendar.YEAR)+"";
      	 String month = (cal.get(Calendar.MONTH)+1)+"";
      	 String day = cal.get(Calendar.DAY_OF_MONTH)+"";
      	 String hour = (cal.get(Calendar.HOUR_OF_DAY)+2)+"";
      	 String minute = cal.get(Calendar.MINUTE)+"";
      	 String second = cal.get(Calendar.SECOND)+"";

      	 while(month.length()<2) month = "0"+month;
      	 while(day.length()<2) day = "0"+day;
      	 while(hour.length()<2) hour = "0"+hour;
      	 while(minute.length()<2) minute = "0"+minute;
      	 while(second.length()<2) second = "0"+second;

      	 String filename = playlist[currentIndex].name+"_"+year+month+day+"_"+hour+minute+second+".jpg";

	 data = videoControl.getSnapshot(null);
	 
	 FileAccess.writeFile(controller.getSetting("screenshot")+"/"+filename,data);
      } catch(Exception e) {System.out.print(e+"\n");}
      if(isPlaying) startPlayback();
   }

   /**
    * Returns everything before the last dot: file.name.mp4 gives file.name, and a name without a
    * dot gives an empty string.
    */
   public final String getBaseName(String filename) {
      boolean endingPart = false;
      String result = "";
      
      for(int i=filename.length()-1;i>=0;i--)
       {
          if(endingPart) result = filename.charAt(i)+result;
      	  if(filename.charAt(i)=='.') endingPart = true;
       }
      
      return(result);
   }

   /**
    * Returns the text after the last dot: clip.3gp gives 3gp, and a name with no dot is returned
    * whole.
    */
   public final String getSuffix(String filename) {
      String result = "";
      
      for(int i=filename.length()-1;i>=0 && filename.charAt(i)!='.';i--)
       {
      	  result = filename.charAt(i)+result;
       }
      
      return(result);
   }
}
