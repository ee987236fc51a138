/*
 * Draws the racing game's menus, car-setup screens, result tables, records, name entry, loading
 * bars and splash screens on a fixed 176 by 208 canvas, and translates their text. Most screens
 * begin with drawHeader, which paints the background, moves three scrolling stripes 2 px and
 * returns the y below the title, so the animation advances once for each screen drawn. The screens
 * read game state from game.canvas, Standings, RaceView, Records and Crash, together with
 * selectedIndex and the scroll fields that callers set. Labels go through translate, which
 * searches the entries that loadTextFile stores for languageCode, and the language list is read
 * from languages.txt at construction. The header, background, icon and grid images are not loaded
 * here and must be assigned before the screens that draw them.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state the screens share: scroll position, menu selection, loaded images and the
 * translation table, and reads game state through game.
 */
public final class RaceScreens
{
    public RaceGame game;
    
    /**
     * The constructor loads both logo images; a failed load leaves the field null, and
     * drawSplashProgress then uses logoImage in place of dbLogoImage.
     */
    public Image logoImage = null;
    public Image dbLogoImage = null;
    /**
     * headerImage is not assigned in this class, yet drawHeader, drawBestChampion and
     * drawNoSavedGame read its height, so it must be set before any of them runs.
     */
    public Image headerImage;
    /**
     * drawWeather draws the icon that matches game.canvas.weather.
     */
    public Image sunnyIcon, cloudyIcon, drizzleIcon;
    /**
     * Character grid shown by drawNameEntry, laid out in 16 px cells.
     */
    public Image gridImage;
    
 
    /**
     * scrollOffset is added to the y of each list row, so a negative value moves the rows up under
     * the clip window; scrollIndex only places the scroll thumb.
     */
    public int scrollOffset = 0;
    public int scrollStep = 0;
    public int scrollIndex = 0;
    /**
     * Both are fixed by the constructor, and the hard-coded coordinates throughout assume a 176 by
     * 208 screen.
     */
    private int screenWidth;
    private int screenHeight;
    public String[] labelItems;
    public String[] optionItems;
    /**
     * Zero-based highlighted row for drawMenu, the Yes/No screens, the language menu and key
     * setup; drawBestChampion uses it as a track index.
     */
    public int selectedIndex;
    
    /**
     * Language code used in the names of the text files
     */
    public String languageCode;
    /**
     * Language menu: String array of available languages
     */
    public String[] languages;
    /**
     * Language menu: count of languages
     */
    public byte languageCount = 1;
    /**
     * translations for screens, each entry as "source*translation"
     */
    public String[] translations = new String[400];
    /**
     * Translations count
     */
    public int translationCount;
    
    public int frameCount = 0;
    
    /**
     * When true, drawKeySetup adds a prompt for the selected row at the bottom edge of the screen.
     */
    public boolean waitingForKey = false;
    
    /**
     * Bold small system font shared by titles and menu rows; drawMenu and the Yes/No screens
     * measure translated labels with it to place the right arrow.
     */
    public final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Used only to choose a new start position when a background stripe scrolls past the bottom.
     */
    public Random random = new Random();
    
    /**
     * Taken from the first Graphics passed to drawHeader and kept for later calls.
     */
    public DirectGraphics dg;
    
    /**
     * Cycles from 0 to 3 and is advanced once by each arrow drawn.
     */
    public int animFrame = 0;
    
    
    /**
     * Screens Constructor.
     */
    public RaceScreens(RaceGame sg)
    {    
        // The screen size is set here as constants, not read from the canvas.
        game = sg;
        screenWidth = 176;
        screenHeight = 208;
        
        try
        {
            // The array must exist before loadLanguages stores into it; it holds eight entries,
            // and a ninth would throw an out-of-bounds exception that the catch below reports.
            languages = new String[8];
            
            loadLanguages();
        }
        catch (Exception e)
        {
            // A missing languages.txt gives a null stream, so the first read throws a
            // NullPointerException that is caught here and languageCount stays at 1.
            System.out.println("got" + e);
        }
        
        // Load Logo Image
        try
        {
            logoImage = Image.createImage("/logo.png");
        }
        catch (Exception e)
        {
            System.out.println("error in startScreens" + e);
        }
        try
        {
            // A missing image leaves this field null, and drawSplashProgress checks for that to
            // draw logoImage instead.
            dbLogoImage = Image.createImage("/dblogo.png");
        }
        catch (Exception e) { 
            dbLogoImage = null;
        }
    }
     
    /**
     * Vertical positions of the three background stripes, started 60 px apart; drawHeader and
     * drawBestChampion move each one down 2 px per frame.
     */
    public int[] offset = new int[]{0, 60, 120};
    
    /**
     * Paints the title bar of a screen and returns the y just below the title text, so callers can
     * lay out their rows from there. With drawArena it first fills the screen and moves the
     * stripes, so calling it once per frame drives the animation. Example: a header image 40 px
     * tall puts the title at y 41 and returns 59.
     */
    private int drawHeader(Graphics g, String s, boolean drawArena)
    {
        // Looked up once and then cached in dg.
        if(dg == null)
        {
            dg = DirectUtils.getDirectGraphics(g);
        }
        
        if (drawArena)
        {
            g.setColor(29, 30, 120);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(bannerImage, screenWidth >> 1, screenHeight, Graphics.BOTTOM
                    | Graphics.HCENTER);
            
            g.drawImage(stripeImage, 17, offset[0], Graphics.TOP | Graphics.LEFT);
            // Each stripe moves 2 px per call and, on reaching the bottom edge, restarts at a
            // random y from -29 to 29, the range of (nextInt() >> 1) % 30 negated. Example: offset
            // 206 becomes 208, which equals screenHeight and triggers the reset.
            offset[0] += 2;
            if(offset[0] >= screenHeight)
            {
                offset[0] = 0 - (random.nextInt()>>1)%30;
            }
            
            g.drawImage(stripeImage, 17, offset[1], Graphics.TOP | Graphics.LEFT);
            offset[1] += 2;
            if(offset[1] >= screenHeight)
            {
                offset[1] = 0 - (random.nextInt()>>1)%30;
            }
            
            g.drawImage(stripeImage, 17, offset[2], Graphics.TOP | Graphics.LEFT);
            offset[2] += 2;
            if(offset[2] >= screenHeight)
            {
                offset[2] = 0 - (random.nextInt()>>1)%30;
            }
            
            // The ground strip is drawn here and again after the header below, so it sits under
            // the title whether or not the arena was painted.
            g.drawImage(groundImage, 0, headerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        
        // Draw title
        int posy = headerImage.getHeight();
        
        g.drawImage(headerImage, screenWidth/2,  0, Graphics.TOP|Graphics.HCENTER);
        
        g.drawImage(groundImage, 0, headerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                
        g.setColor(255, 255, 255);
        g.setFont(menuFont);
        
        // This title is drawn as given, with no translation; all other titles go through
        // translate.
        if (s.equals("Sound Option"))
        {
            g.drawString(s, (screenWidth) >> 1, posy + 1, Graphics.TOP
                    | Graphics.HCENTER);
        }
        else
        {
            g.drawString(translate(s), (screenWidth) >> 1, posy + 1, Graphics.TOP
                    | Graphics.HCENTER);
        }
        
        // 19 px is the height of the title row, the same step the menus use between rows.
        return 19 + posy;
    }
    
    /**
     * Painted by drawHeader and drawBestChampion; neither image is assigned in this class.
     */
    public Image bannerImage,stripeImage;
    
    /**
     * Drawn directly below the header image.
     */
    public Image groundImage;
    
    /**
     * Shows the current track picture and name with an icon for game.canvas.weather. isFront shows
     * the weather between arrows as a value the player can change; otherwise it shows the plain
     * value with a Press Joystick prompt. posy grows by 7, 38, 19 and 38 from drawHeader's result,
     * so a result of 59 puts the track name at y 119 and the weather text at y 164.
     */
    public final void drawWeather(Graphics g, boolean isFront)
    {
        int posy = drawHeader(g, "Weather", true);
        
        posy += 7;
        
        // The track image and name come from track, the current track index.
        g.drawImage(game.canvas.trackImages[game.canvas.track], screenWidth / 2,
                posy - 8, Graphics.TOP | Graphics.HCENTER);
        
        g.setFont(game.canvas.hudFont);
        
        posy += 38;
        g.setColor(0xff, 0xff, 0xff);
        
        g.drawString(translate(game.canvas.trackNames[game.canvas.track]), screenWidth >> 1, posy + 15, 
                Graphics.TOP | Graphics.HCENTER);
        
        posy += 19;
        
        // Only these three weather strings draw an icon; any other value leaves the space empty
        // while its translated text is still shown.
        if(game.canvas.weather.equals("Sunny"))
        {
            g.drawImage(sunnyIcon, screenWidth/2, posy + 13, Graphics.TOP | Graphics.HCENTER);
        }
        else if(game.canvas.weather.equals("Cloudy"))
        {
            g.drawImage(cloudyIcon, screenWidth/2, posy + 13, Graphics.TOP | Graphics.HCENTER);
        }
        else if(game.canvas.weather.equals("Drizzle"))
        {
            g.drawImage(drizzleIcon, screenWidth/2, posy + 13, Graphics.TOP | Graphics.HCENTER);
        }
        
        posy += 38;
        g.setColor(255, 255, 0);
        if (isFront)
        {
            g.drawString("< " + translate(game.canvas.weather) + " >", screenWidth >> 1, posy + 3, Graphics.TOP
                    | Graphics.HCENTER);
        }
        else
        {
            g.drawString(translate(game.canvas.weather), screenWidth >> 1, posy + 3, Graphics.TOP
                    | Graphics.HCENTER);
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(translate("Press Joystick"), screenWidth/2, 192,
                    Graphics.TOP | Graphics.HCENTER);          
        }
    }
    
    /**
     * Static, so all blinking values share it. (blinkCounter++ & 8) >> 3 is 0 for counts 0 to 7
     * and 1 for 8 to 15, so the colour flips every eight draws; overflow does no harm because only
     * bit 3 is read.
     */
    public static int blinkCounter;
    
    
    /**
     * Shows the tyre choice as a 90 px bar of three 30 px cells, with the cell for
     * Standings.tireIndex filled dark and its name blinking in the centre. Example: tireIndex 2
     * fills x 103 to 133. A value outside 0 to 2 fills a cell past the bar and draws no name. The
     * name and hint texts are drawn without translate.
     */
    public final void drawTires(Graphics g)
    {
        int width = screenWidth;
        drawHeader(g, "Tires", true);
        
        g.setColor(0xffffff);
        g.fillRect(43, 75, 90, 10);
        
        g.setColor(5, 19, 132);
        g.fillRect(43 + Standings.tireIndex * 30, 75, 30,10);
        
        g.setColor(0xffffff);
        g.setFont(menuFont);
        g.drawString("<<           >>", width >> 1, 85, Graphics.TOP
                | Graphics.HCENTER);
        
        if ( (blinkCounter++ & 8) >> 3 == 0)
        {
            g.setColor(0xffffff);
        }
        else
        {
            g.setColor(0x666666);
        }
        if (Standings.tireIndex == 0)
        {
            g.drawString("Soft", width >> 1 , 85, Graphics.TOP
                    | Graphics.HCENTER);
        }
        else if (Standings.tireIndex  == 1)
        {
            g.drawString("Medium", width >> 1 , 85, Graphics.TOP
                    | Graphics.HCENTER);
        }
        else if (Standings.tireIndex  == 2)
        {
            g.drawString("Hard", width >> 1 , 85, Graphics.TOP
                    | Graphics.HCENTER);
        }
        
        g.setFont(menuFont);
        g.setColor(0xffffff);
        g.drawString("Harder tires improve speed", width >> 1, 110, Graphics.TOP | Graphics.HCENTER);
        g.drawString("but reduces grip.", width >> 1, 129, Graphics.TOP | Graphics.HCENTER);
        
        g.setColor(200, 200, 200);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(translate("Press Joystick"), screenWidth/2, 192,
                    Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Chooses between the opening qualifying prompt and the screen between rounds. The first text
     * appears only in QUALIFYING state, reached from MAIN_MENU or CAR_SETUP, with qualifyingRound
     * 0; every other case shows the first round's time from Standings.lapTimes[0] and asks for
     * round 2. The text is white because drawHeader leaves that colour set.
     */
    public final void drawQualifying(Graphics g)
    {
        drawHeader(g, "Qualifying Round", true);
        
        if(game.canvas.screenState == GameCanvas.QUALIFYING && (game.canvas.previousState == GameCanvas.MAIN_MENU || game.canvas.previousState == GameCanvas.CAR_SETUP) && game.canvas.qualifyingRound == 0)
        {
            g.drawString(translate("Get Ready for Qualifying!"), screenWidth/2, screenHeight/2 + 20, Graphics.BOTTOM | Graphics.HCENTER );
            
            g.setColor(200, 200, 200);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(translate("Press Joystick"), screenWidth/2, 192,
                    Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            g.drawString(translate("Round 1 Timings:") + GameCanvas.formatTime(Standings.lapTimes[0]), screenWidth/2, screenHeight/2, Graphics.BOTTOM | Graphics.HCENTER );
            
            g.drawString(translate("Get Ready for Round 2!"), screenWidth/2, screenHeight/2 + 20, Graphics.BOTTOM | Graphics.HCENTER );
            g.setColor(200, 200, 200);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(translate("Press Joystick"), screenWidth/2, 192,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    /**
     * Asks for the championship lap count and draws GameCanvas.selectedLaps blinking inside the
     * brackets of "Laps: <    >". The number is centred 24 px right of the screen centre, x 112 on
     * this screen, so it lands in the gap. These texts are drawn without translate.
     */
    public final void drawLapCount(Graphics g)
    {
        int width = screenWidth;
        int posy = drawHeader(g, "Number of Laps", true);
        posy += 19;
        g.drawString("Select the number of laps", width >> 1, posy, Graphics.TOP
                | Graphics.HCENTER);
        posy += 19;
        g.drawString("for the championship", width >> 1, posy, Graphics.TOP
                | Graphics.HCENTER);
        
        posy += 19;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 
                Font.SIZE_LARGE));
        g.drawString("Laps: <    >", width >> 1, posy, Graphics.TOP | Graphics.HCENTER);          
        
        if ( (blinkCounter++ & 8) >> 3 == 0)
        {
            g.setColor(0xffffff);
        }
        else
        {
            g.setColor(0xAAAAAA);
        }
        g.drawString("" + GameCanvas.selectedLaps, (width >> 1) + 24, posy, Graphics.TOP
                | Graphics.HCENTER);
        posy += 19;
        g.setColor(0xffffff);
        g.setFont(menuFont);
        g.drawString("Select more than 6 laps to", width >> 1, posy, Graphics.TOP
                | Graphics.HCENTER);
        posy += 19;
        g.drawString("add pit strategy to race", width >> 1, posy, Graphics.TOP
                | Graphics.HCENTER);
        g.setColor(200, 200, 200);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(translate("Press Joystick"), screenWidth/2, 192,
                Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Draws Standings.gearSetting on an 80 px bar at x 48, filling (gearSetting + 1) * 8 px and
     * adding a white 1 px tick at the end of each filled step but the last. Example: gearSetting 3
     * fills 32 px, puts ticks at x 55, 63 and 71 and shows the value 4. Ten 8 px steps fit the
     * bar, covering settings 0 to 9.
     */
    public final void drawGearTuning(Graphics g)
    {
        int width = screenWidth;
        drawHeader(g, "Gear Tuning", true);
        
        g.setFont(menuFont);        
        g.drawString("LOW                         HIGH", width >> 1 , 75, Graphics.TOP
                | Graphics.HCENTER);
                    
        g.setColor(0xffffff);
        g.fillRect(48, 75, 80, 10);
        g.setColor(5, 19, 132);
        g.fillRect(48, 75, (Standings.gearSetting + 1) * 8 , 10);   
        for ( int i = 0; i < Standings.gearSetting; i++)
        {
            g.setColor(0xffffff);
            g.fillRect(48 + i * 8 + 7, 75, 1,10);
        }
        g.setColor(0xffffff);
        g.setFont(menuFont);
        g.drawString("<<       >>", width >> 1, 85, Graphics.TOP
                | Graphics.HCENTER);     
        
        if ( (blinkCounter++ & 8) >> 3 == 0)
        {
            g.setColor(0xffffff);
        }
        else
        {
            g.setColor(0x666666);
        }
        // The value is shown one-based and starts 4 px left of centre, so a single digit sits
        // between the << and >> marks.
        g.drawString("" + (Standings.gearSetting + 1), (width >> 1) - 4, 85, Graphics.TOP
                | Graphics.LEFT);
        
        g.setFont(menuFont);
        g.setColor(0xffffff);
        g.drawString("Higher gearing improves", width >> 1, 110, Graphics.TOP | Graphics.HCENTER);
        g.drawString("speed but reduces", width >> 1, 129, Graphics.TOP | Graphics.HCENTER);
        g.drawString("acceleration.", width >> 1, 148, Graphics.TOP | Graphics.HCENTER);
        
        g.setColor(200, 200, 200);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(translate("Press Joystick"), screenWidth/2, 192,
                    Graphics.TOP | Graphics.HCENTER);
    }
    
    
    /**
     * Same bar and blinking-value layout as drawGearTuning, reading Standings.suspensionSetting,
     * with SOFT and HARD marking the two ends.
     */
    public final void drawSuspensionTuning(Graphics g)
    {
        int width = screenWidth;
        drawHeader(g, "Suspension Tuning", true);
        
        g.setColor(0xffffff);
        g.setFont(menuFont);
        g.drawString("SOFT                         HARD", width >> 1 , 75, Graphics.TOP | Graphics.HCENTER);
        // The colour is still white from the lines above, so the empty bar is white.
        g.fillRect(48, 75, 80, 10);
        g.setColor(5, 19, 132);
        g.fillRect(48, 75, (Standings.suspensionSetting + 1) * 8 , 10);        
        for ( int i = 0; i < Standings.suspensionSetting; i++)
        {
            g.setColor(0xffffff);
            g.fillRect(48 + i * 8 + 7, 75, 1,10);
        }
        
        g.setColor(0xffffff);
        g.setFont(menuFont);
        g.drawString("<<       >>", width >> 1, 85, Graphics.TOP
                | Graphics.HCENTER);
        
        if ( (blinkCounter++ & 8) >> 3 == 0)
        {
            g.setColor(0xffffff);
        }
        else
        {
            g.setColor(0x666666);
        }
        g.drawString("" + (Standings.suspensionSetting + 1), (width >> 1) - 4, 85, Graphics.TOP
                | Graphics.LEFT);
        
        g.setFont(menuFont);
        g.setColor(0xffffff);
        g.drawString("Harder suspension improves", width >> 1, 110, Graphics.TOP | Graphics.HCENTER);
        g.drawString("speed but reduces grip.", width >> 1, 129, Graphics.TOP | Graphics.HCENTER);
        
            g.setColor(200, 200, 200);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(translate("Press Joystick"), screenWidth>>1, 192,
                    Graphics.TOP | Graphics.HCENTER);
    }
    
    
    /**
     * Same layout again for Standings.brakeSetting, with the bar filling from the REAR end toward
     * FRONT.
     */
    public final void drawBrakeBalance(Graphics g)
    {
        int width = screenWidth;
        drawHeader(g, "Brake Balance", true);
        
        g.setColor(0xffffff);
        g.setFont(menuFont);
        g.drawString(" REAR                        FRONT", width >> 1 , 75, Graphics.TOP | Graphics.HCENTER);
        
        g.setColor(0xffffff);
        g.fillRect(48, 75, 80,10);
        
        g.setColor(5, 19, 132);
        g.fillRect(48, 75, (Standings.brakeSetting + 1) * 8 , 10);        
        for ( int i = 0; i < Standings.brakeSetting; i++)
        {
            g.setColor(0xffffff);
            g.fillRect(48 + i * 8 + 7, 75, 1,10);
        }
        
        g.setColor(0xffffff);
        g.setFont(menuFont);
        g.drawString("<<       >>", width >> 1, 85, Graphics.TOP
                | Graphics.HCENTER);
        
        if ( (blinkCounter++ & 8) >> 3 == 0)
        {
            g.setColor(0xffffff);
        }
        else
        {
            g.setColor(0x666666);
        }
        g.drawString("" + (Standings.brakeSetting + 1), (width >> 1) - 4, 85, Graphics.TOP
                | Graphics.LEFT);
        
        g.setFont(menuFont);
        g.setColor(0xffffff);
        g.drawString("More front brake improves ", width >> 1, 110, Graphics.TOP | Graphics.HCENTER);
        g.drawString("steering but can cause", width >> 1, 129, Graphics.TOP | Graphics.HCENTER);
        
        g.drawString("instability.", width >> 1, 148, Graphics.TOP | Graphics.HCENTER);
        
        g.setColor(200, 200, 200);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(translate("Press Joystick"), screenWidth/2, 192,
                    Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Lists each car in rankedCars with its sortTime inside a clipped window and highlights the
     * player's row. Rows are 16 px apart from y 68 plus scrollOffset, and only those inside the
     * 112 px window starting at y 66 are visible. The thumb on the right follows scrollIndex.
     */
    public final void drawQualifyingResults(Graphics g)
    {
        g.setColor(29, 30, 120);
        g.fillRect(0,0, screenWidth, screenHeight);
        
        drawHeader(g, "Qualifying Results", true);
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, 
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(255, 253, 232);
        // clipRect intersects with the clip just set, so the pair leaves the clip at exactly this
        // window.
        g.setClip(0, 66, screenWidth, 112);
        
        g.clipRect(0, 66, screenWidth, 112);
        
        // The place number is i + 1, so the order shown is exactly the order of rankedCars.
        for (int i = 0; i < game.canvas.view.rankedCars.length; i++)
        {
            // Here position is compared as a zero-based row index; the race screens compare
            // position - 1. The player's row shows Crash.playerName in place of the car's
            // name but still shows that rankedCars entry's time.
            if(Standings.position == i)
            {
                g.setColor(255, 255, 255);
                
                g.drawString((i + 1) + ". " + Crash.playerName, 10, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.LEFT );
            }
            else
            {
                g.setColor(255, 253, 0);
                g.drawString((i + 1) + ". " + game.canvas.view.rankedCars[i].name, 10, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.LEFT );
            }
            g.drawString(GameCanvas.formatTime(game.canvas.view.rankedCars[i].sortTime), 160, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.RIGHT );
        }
        
        g.setColor(217, 217, 217);
        g.fillRect(screenWidth - 15, 57, 2, 160);
        
        g.setColor(255, 0, 0);
        
        // The thumb moves 554/16 px, about 34.6, per scrollIndex step. Example: scrollIndex 2
        // gives 1108 >> 4 = 69, so the 8 px thumb starts at y 134.
        g.fillRect(screenWidth - 15, 57 + ((554 * scrollIndex) >> 4) + 8, 2, 8);
        
        // The full-screen clip must come back before the footer and frame, which lie outside the
        // list window.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(0, 0, screenWidth, screenHeight);
        
        g.setColor(200, 200, 200);
        g.setFont(menuFont);
        g.drawString(translate("Press Joystick"), screenWidth>>1, screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
        
        g.setColor(121, 121, 121);
        g.drawRoundRect(7, 66   , screenWidth - 1 - 7 - 8, 119, 10, 10);
    }
    
    
    /**
     * Final race order: each rankedCars row shows the driver, then CRASHED, the laps short or the
     * finish time. The player's row is the one at Standings.position - 1, so position counts from
     * 1 here.
     */
    public final void drawRaceResults(Graphics g)
    {
        g.setColor(29, 30, 120);
        g.fillRect(0,0, screenWidth, screenHeight);
        
        drawHeader(g, "Race", true);
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, 
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        g.setColor(255, 253, 232);
        
        g.setClip(0, 66, screenWidth, 112);
        
        g.clipRect(0, 66, screenWidth, 112);
        
        for (int i = 0; i < game.canvas.view.rankedCars.length; i++)
        {
            if(Standings.position - 1 == i)
            {
                g.setColor(255, 255, 255);
                
                g.drawString((i + 1) + ". " + Crash.playerName, 10, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.LEFT );
            }
            else
            {
                g.setColor(29, 30, 120);
                
                g.drawString((i + 1) + ". " + game.canvas.view.rankedCars[i].name, 10, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.LEFT );
            }
            
            // Crashed wins over lapped. A lapped car shows the number of laps it is short, for
            // example trackLength 5 and lapsDone 3 gives "+2 Lap(s)". Only cars with all laps done show
            // a finish time.
            if (game.canvas.view.rankedCars[i].retired)
            {
                g.drawString(translate("CRASHED"), 160, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.RIGHT );
            }
            else if (game.canvas.view.rankedCars[i].lapsDone < GameCanvas.trackLength)
            {
                g.drawString("+" + (GameCanvas.trackLength - game.canvas.view.rankedCars[i].lapsDone) + " Lap(s)", 160, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.RIGHT );
            }
            else
            {
                g.drawString(GameCanvas.formatTime(game.canvas.view.rankedCars[i].sortTime), 160, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.RIGHT );
            }
        }
        
        g.setColor(217, 217, 217);
        g.fillRect(screenWidth - 15, 57, 2, 160);
        
        g.setColor(29, 30, 120);
        
        g.fillRect(screenWidth - 15, 57 + ((554 * scrollIndex) >> 4) + 8, 2, 8);
        
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(0, 0, screenWidth, screenHeight);
        
        g.setColor(200, 200, 200);
        g.setFont(menuFont);
        g.drawString(translate("Press Joystick"), screenWidth>>1, screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
        
        g.setColor(29, 30, 120);
        g.drawRoundRect(7, 66   , screenWidth - 1 - 7 - 8, 119, 10, 10);
    }
    
    
    
    /**
     * Like drawRaceResults with a points column added: times end at x 135 and pointsTable[i]
     * starts at x 140, so points follow the finishing row, not the car. Rows run from 0 to
     * RaceView.carCount, so rankedCars and pointsTable need at least carCount + 1 entries.
     */
    public final void drawRaceStandings(Graphics g)
    {
        g.setColor(29, 30, 120);
        g.fillRect(0,0, screenWidth, screenHeight);
        
        drawHeader(g, "Race", true);
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, 
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        g.setColor(255, 253, 232);
        
        g.setClip(0, 66, screenWidth, 112);
        
        g.clipRect(0, 66, screenWidth, 112);
        
        for (int i = 0; i < RaceView.carCount + 1; i++)
        {
            if(Standings.position - 1 == i)
            {
                g.setColor(255, 255, 255);
                
                g.drawString((i + 1) + ". " + Crash.playerName, 10, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.LEFT );
            }
            else
            {
                g.setColor(29, 30, 120);
                
                g.drawString((i + 1) + ". " + game.canvas.view.rankedCars[i].name, 10, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.LEFT );
            }
            
            if (game.canvas.view.rankedCars[i].retired)
            {
                g.drawString(translate("CRASHED"), 135, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.RIGHT );
            }
            else if (game.canvas.view.rankedCars[i].lapsDone < GameCanvas.trackLength)
            {
                g.drawString("+" + (GameCanvas.trackLength - game.canvas.view.rankedCars[i].lapsDone) + " Lap(s)", 135, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.RIGHT );
            }
            else
            {
                g.drawString(GameCanvas.formatTime(game.canvas.view.rankedCars[i].sortTime), 135, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.RIGHT );
            }
            g.drawString("" + RaceView.pointsTable[i], 140, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.LEFT );
        }
        
        g.setColor(217, 217, 217);
        g.fillRect(screenWidth - 15, 57, 2, 160);
        
        g.setColor(29, 30, 120);
        
        g.fillRect(screenWidth - 15, 57 + ((554 * scrollIndex) >> 4) + 8, 2, 8);
        
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(0, 0, screenWidth, screenHeight);
        
        g.setColor(200, 200, 200);
        g.setFont(menuFont);
        g.drawString(translate("Press Joystick"), screenWidth>>1, screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
        
        g.setColor(29, 30, 120);
        g.drawRoundRect(7, 66   , screenWidth - 1 - 7 - 8, 119, 10, 10);
    }
    
    /**
     * Shows championship totals with the player placed at game.canvas.place. Example: with place
     * 2, rows 0 and 1 show drivers 0 and 1, row 2 shows the player with totalScore and row 3 shows
     * driver 2, because driver skips the player's row.
     */
    public final void drawChampionshipTable(Graphics g)
    {
        g.setColor(29, 30, 120);
        g.fillRect(0,0, screenWidth, screenHeight);
        
        // track values of 5 and above show the final title in place of the running one.
        if (game.canvas.track < 5)
            drawHeader(g, "Championship", true);
        else
            drawHeader(g, "Final Rankings", true);
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, 
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        g.setColor(255, 253, 232);
        
        g.setClip(0, 66, screenWidth, 112);
        
        g.clipRect(0, 66, screenWidth, 112);
        
        // index into the other drivers' names and scores
        int driver = 0;
        for (int i = 0; i < RaceView.carCount + 1;  i++)
        {
            // place is the player's row in the table; that row shows totalScore as
            // the score.
            if(game.canvas.place == i)
            {
                g.setColor(255, 255, 255);
                
                g.drawString("" + (i + 1) + ". " + Crash.playerName, 10, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.LEFT );
                g.drawString("" + game.canvas.totalScore, 160, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.RIGHT );
            }
            else
            {
                g.setColor(29, 30, 120);
                
                g.drawString("" + (i + 1) + ". " + RaceView.driverNames[driver], 10, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.LEFT );
                g.drawString("" + RaceView.driverScores[driver], 160, 68 + scrollOffset + 16 * i, Graphics.TOP | Graphics.RIGHT );
                ++driver;
            }
        }
        
        g.setColor(217, 217, 217);
        g.fillRect(screenWidth - 15, 57, 2, 160);
        
        g.setColor(29, 30, 120);
        
        g.fillRect(screenWidth - 15, 57 + ((554 * scrollIndex) >> 4) + 8, 2, 8);
        
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(0, 0, screenWidth, screenHeight);
        
        g.setColor(200, 200, 200);
        g.setFont(menuFont);
        g.drawString(translate("Press Joystick"), screenWidth>>1, screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
        
        g.setColor(29, 30, 120);
        g.drawRoundRect(7, 66   , screenWidth - 1 - 7 - 8, 119, 10, 10);
    }
    
    
    /**
     * Lists the ten stored championship records, with the name on the left and the score
     * right-aligned 20 px from the edge. Its window and frame start at y 62, 4 px higher than the
     * other lists.
     */
    public final void drawChampionshipRecords(Graphics g)
    {
        g.setColor(29, 30, 120);
        g.fillRect(0,0, screenWidth, screenHeight);
        
        drawHeader(g, "Championship Records", true);
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, 
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        g.setColor(255, 253, 232);
        g.setColor(255, 255, 255);
        
        g.setClip(0, 62, screenWidth, 112);
        g.clipRect(0, 62, screenWidth, 112);
        for (int i =  0; i < 10; i ++)
        {
            String sName = Records.recordName(i);
            
            // "XXX" marks an empty record slot
            if (sName.equals("XXX"))
            {
                continue;
            }
            int best = Records.recordScore(i);
            
            // y comes from the slot number, not from a count of drawn rows, so a skipped slot
            // leaves a 16 px gap in the list.
            g.drawString("" + (i + 1) + ". " + sName, 15, 64 + scrollOffset + 16 * i, Graphics.TOP | Graphics.LEFT );
            g.drawString("" + best, screenWidth - 20, 64 + scrollOffset + 16 * i, Graphics.TOP | Graphics.RIGHT );
        }
        
        g.setColor(217, 217, 217);
        g.fillRect(screenWidth - 15, 57, 2, 160);
        
        g.setColor(29, 30, 120);
        
        g.fillRect(screenWidth - 15, 57 + ((554 * scrollIndex) >> 4) + 8, 2, 8);
        
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(0, 0, screenWidth, screenHeight);
        
        g.setColor(200, 200, 200);
        g.setFont(menuFont);
        g.drawString(translate("Press Joystick"), screenWidth >> 1, screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
        
        g.setColor(29, 30, 120);
        g.drawRoundRect(7, 62   , screenWidth - 1 - 7 - 8, 119, 10, 10);
    }
    
    
    /**
     * Track screen for the records: paints the same background and stripe animation as drawHeader
     * but no header image, then the track name, its picture and the stored champion and lap
     * record. frontMenu adds the yellow marks at the bottom that show the track can be changed.
     */
    public final void drawBestChampion(Graphics g, boolean frontMenu)
    {
        int posy = headerImage.getHeight();
        
        g.setColor(29, 30, 120);
        g.fillRect(0,0, screenWidth, screenHeight);
        
        g.drawImage(bannerImage, screenWidth>>1, screenHeight, 
                Graphics.HCENTER | Graphics.BOTTOM);
        g.drawImage(stripeImage, 17, offset[0], Graphics.TOP | Graphics.LEFT);
        offset[0] += 2;
        if(offset[0] >= screenHeight)
        {
            offset[0] = 0 - (random.nextInt()>>1)%30;
        }
        
        g.drawImage(stripeImage, 17, offset[1], Graphics.TOP | Graphics.LEFT);
        offset[1] += 2;
        if(offset[1] >= screenHeight)
        {
            offset[1] = 0 - (random.nextInt()>>1)%30;
        }
         
        g.drawImage(stripeImage, 17, offset[2], Graphics.TOP | Graphics.LEFT);
        offset[2] += 2;
        if(offset[2] >= screenHeight)
        {
            offset[2] = 0 - (random.nextInt()>>1)%30;
        }
        
        if (frontMenu)
        {
            g.setColor(255, 255, 0);
            g.setFont(game.canvas.hudFont);
            g.drawString("<      >", screenWidth/2, 190, Graphics.TOP|Graphics.HCENTER);
        }
        
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 
                Font.SIZE_SMALL));
        
        // The track name and image follow selectedIndex, while the champion and lap-record lines
        // below read track.
        g.drawString(translate(game.canvas.trackNames[selectedIndex]), screenWidth/2, headerImage.getHeight()/2,  Graphics.TOP|Graphics.HCENTER);
        
        posy += 19;
        g.drawImage(game.canvas.trackImages[selectedIndex], screenWidth/2, posy - 6, Graphics.TOP|Graphics.HCENTER);
        
        posy += 57;
            g.drawString("Best Championship", screenWidth >> 1, posy, Graphics.TOP
                | Graphics.HCENTER);
        
        posy += 19;
            g.drawString("Lap Record", screenWidth >> 1, posy, Graphics.TOP
                | Graphics.HCENTER);
        
        posy += 19;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, 
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // The champion name ends 10 px left of centre and the time starts 10 px right of it,
            // leaving a 20 px gap.
            g.drawString(Records.championName(game.canvas.track), (screenWidth>>1) - 10, posy, Graphics.TOP| Graphics.RIGHT);
            String time = GameCanvas.formatTime(Records.lapRecordTime(game.canvas.track));
            g.drawString(time, (screenWidth >> 1) + 10, posy, Graphics.TOP|Graphics.LEFT);
    }
    
    
    
    /**
     * Draws the left arrow image clipped to a 7 by 6 box, 3 px below y so it lines up with the 19
     * px text rows. The clip is then reset to the full screen, not to whatever the caller had set
     * before.
     */
    private final void drawLeftArrow(Graphics g, int x, int y)
    {
        y = y + 3;
        g.setClip(x, y, 7, 6);
        g.setClip(x, y, 7, 6);
        g.drawImage(game.canvas.leftArrowImage, x, y, Graphics.TOP | Graphics.LEFT);
        animFrame++;
        // Masking with 3 keeps the counter between 0 and 3.
        animFrame &= 3;
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Mirror of drawLeftArrow using rightArrowImage, with the same clip handling and counter step.
     */
    private void drawRightArrow(Graphics g, int x, int y)
    {
        y = y + 3;
        g.setClip(x, y, 7, 6);
        g.setClip(x, y, 7, 6);
        g.drawImage(game.canvas.rightArrowImage, x, y, Graphics.TOP | Graphics.LEFT);
        
        animFrame++;
        animFrame &= 3;
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    
    
    /**
     * Reads languages.txt one byte at a time and stores each run of text ending in '~' as one
     * entry of languages, setting languageCount to the number stored. Text after the last '~' is
     * dropped, and a file without '~' leaves languageCount at 1. Each byte becomes a String on its
     * own, using the platform's default encoding.
     */
    private void loadLanguages()
    {
        try
        {
            InputStream is;
            
            int i = 0;
            is = getClass().getResourceAsStream("/languages.txt");
            String line = "";
            
            // entries are separated by '~'
            byte[] buffer = new byte[1];
            // read returns -1 only at end of stream, so each pass handles exactly one byte.
            while(is.read(buffer) != -1)
            {
                if(new String(buffer).equals("~"))
                {
                    languages [i] = line;
                    line = "";
                    i ++;
                    languageCount = (byte)i;
                    continue;
                }
                line += new String(buffer);
            }
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println("hererer" + e);
        }
    }
    
    
    /**
     * Loading screen for the chosen track. The bar fills ((screenWidth - 40) / loadTotal) *
     * loadProgress px, with the integer division done first: with loadTotal 10 each step is 136 /
     * 10 = 13 px, so a full load reaches 130 of the 136 px.
     */
    public final void drawLoading(Graphics g)
    {
        g.setColor(39,107,158);
        g.fillRect(0,0, screenWidth, screenHeight);
        
        g.setColor(255, 0 , 0);
        g.drawRoundRect(7, 36   , screenWidth - 14 , screenHeight  - 72, 15, 15);
                
        g.setColor(0xff, 0xff, 0xff);
        // The empty bar is white; the fill below uses the yellow set for the title text.
        g.fillRect(20, 110, screenWidth - 40, 20);
        
        g.setColor(255, 204, 51);
        g.setFont(game.canvas.largeFont);
        g.drawString(translate("Loading Track"), screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
        
        g.setFont(game.canvas.hudFont);
        g.drawString(translate(game.canvas.trackNames[game.canvas.track]), screenWidth / 2, 79, Graphics.TOP | Graphics.HCENTER);
        g.fillRect(20, 110, ((screenWidth - 40)/ game.loadTotal )* game.loadProgress, 20);
    }
    
    /**
    * to show the logo with a loading bar
    */
    public final void drawSplashProgress(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        g.setColor(0xe56500);
        // Each stage is 84 / (totalStages + 1) px, rounded down, as the divisor counts one more
        // stage than totalStages. Example: totalStages 5 gives 14 px per stage, so currentStage 5
        // fills 70 of the 84 px frame.
        g.fillRect(46, 130, (84/(game.totalStages + 1)) *game.currentStage , 6);
        
        if(dbLogoImage != null)
        {
            g.drawImage(dbLogoImage, (screenWidth>>1), 74, Graphics.HCENTER|Graphics.TOP);
        }
        else
        {
            g.drawImage(logoImage, (screenWidth>>1), 74, Graphics.HCENTER|Graphics.TOP);
        }
        
        g.setColor(252, 255, 0);
        // Two outlines in different colours frame the bar, the second 1 px further out at the top
        // and left.
        g.drawRect(46, 130, 84, 6);
        g.setColor(0, 0, 255);
        g.drawRect(45, 129, 85, 7);
    }
    
    /**
    * to show logo
    */
    public final void drawLogo(Graphics g)
    {
        g.setColor(66, 66, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(logoImage, (screenWidth>>1), (screenHeight>>1), Graphics.VCENTER | Graphics.HCENTER);
    }
    
    public Image splash;
    /**
     * Shows the splash image on white, anchored to the bottom centre, with the prompt 14 px above
     * the bottom edge.
     */
    public final void drawIntro(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0,0, screenWidth, screenHeight);
        
        g.drawImage(splash, (screenWidth>>1), screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        g.drawString(translate("Press Joystick"), screenWidth >> 1, screenHeight - 14, Graphics.BOTTOM | Graphics.HCENTER);
    }
    
    
    /**
     * Draws a menu whose entry 0 is the title, taking items2's title when items2 is given. Rows
     * from index 1 are 19 px apart, and row i is selected when selectedRow equals i - 1. Example:
     * column1X 30, itemSpacing 10 and selectedRow 1 place rows 1, 2, 3 and 4 at x 40, 50, 40 and
     * 30.
     */
    public final void drawTwoColumnMenu(Graphics g, String[] items1, String[] items2)
    {
        int startHeight = 0;
        if(null != items2)
        {
            startHeight = drawHeader(g, items2[0], true);
        }
        else
        {
            startHeight = drawHeader(g, items1[0], true);
        }
        int headerHeight = startHeight;
        
        g.setFont(menuFont);
        
        startHeight += 4;
        int xOffset = 0;
        for(int i = 1; i < items1.length; i ++)
        {
            // rows further from the selected row are drawn further left
            xOffset = column1X - Math.abs(selectedRow - i + 1) * RaceGame.itemSpacing;
            // The clamp keeps distant rows at x 20 instead of moving them further left.
            if(xOffset < 0) xOffset = 0;
            
            if( selectedRow == i-1)
            {
                // The arrow is right-aligned at column1X, 20 px before the selected text that
                // starts at 20 + column1X, and centred 5 px below the row top.
                g.drawImage(arrowImage, column1X, startHeight + 5,
                                                 Graphics.VCENTER | Graphics.RIGHT);
            
                g.setColor(29, 30, 120);
            }
            else
            {
                g.setColor(255, 253, 232);
            }
            
            g.drawString(translate(items1[i]), 20 + xOffset, startHeight,
                                                          Graphics.TOP | Graphics.LEFT);
            
            startHeight += 19;
        }
        
        // The second column starts again at the first row's y so its rows line up with the first
        // column; it has no highlight and no offset from the selection.
        if(null != items2)
        {
            startHeight = headerHeight;
            g.setFont(menuFont);
            startHeight = startHeight + 4;
            g.setColor(255, 253, 232);
            for(int i = 1; i < items2.length; i ++)
            {
                g.drawString(translate(items2[i]), 20 + column2X, startHeight, Graphics.TOP | Graphics.LEFT);
                startHeight += 19;
            }
        }
    }
    
    /**
     * Plain vertical menu: items[0] is the title and the following entries are rows 19 px apart,
     * with row i selected when selectedIndex equals i - 1. The selected row gets an arrow on each
     * side; the right one goes at the text width plus 23, which is 3 px past the end of text that
     * starts at x 20.
     */
    public final void drawMenu(Graphics g, String[] items)
    {

        int startHeight = drawHeader(g, items[0], true);

        g.setFont(menuFont);

        startHeight = startHeight + 4;

        for (int i = 1; i < items.length; i++)
        {
            if (selectedIndex == i - 1)
            {
                drawLeftArrow(g, 10, startHeight);
                drawRightArrow(g, menuFont.stringWidth(translate(items[i])) + 23, startHeight);
                g.setColor(29, 30, 120);
            }
            else
            {
                g.setColor(255, 253, 232);
            }
            
            g.drawString(translate(items[i]), 20, startHeight, Graphics.TOP
                    | Graphics.LEFT);
            
            startHeight += 19;
        }
    }
    
    /**
     * Yes/No choice for sound, where selectedIndex 0 marks Yes and 1 marks No. The left arrow is
     * at x 65 and the right one at 65 plus the word width plus 21, while the word itself is
     * centred at x 88.
     */
    public final void drawSoundOption(Graphics g)
    {
        // drawHeader draws this title without translation.
        int startHeight = drawHeader(g, "Sound Option", true);

        g.setFont(menuFont);

        g.setColor(255, 253, 232);
        startHeight = startHeight + 2;
        g.drawString("Enable Sounds?", screenWidth >> 1, startHeight, Graphics.TOP
                    | Graphics.HCENTER);
        startHeight += 19; 
        
        if (selectedIndex == 0)
        {
            drawLeftArrow(g, 65, startHeight);
            drawRightArrow(g, 65 + menuFont.stringWidth(translate("Yes")) + 21, startHeight);
            g.setColor(29, 30, 120);
        }
        else
        {
            g.setColor(255, 253, 232);
        }

        g.drawString(translate("Yes"), screenWidth >> 1, startHeight, Graphics.TOP
                | Graphics.HCENTER);
        startHeight += 19;
        
        if (selectedIndex == 1)
        {
            drawLeftArrow(g, 65, startHeight);
            drawRightArrow(g, 65 + menuFont.stringWidth(translate("No")) + 21, startHeight);
            g.setColor(29, 30, 120);
        }
        else
        {
            g.setColor(255, 253, 232);
        }

        g.drawString(translate("No"), screenWidth >> 1, startHeight, Graphics.TOP
                | Graphics.HCENTER);
    }
    
    /**
     * Same Yes/No layout as drawSoundOption under a two-line question, with 23 px instead of 19
     * before the first choice.
     */
    public final void drawConfirmExit(Graphics g)
    {
        int startHeight = drawHeader(g, "Confirm Exit", true);

        g.setFont(menuFont);

        g.setColor(255, 253, 232);
        
        startHeight = startHeight + 2;
        g.drawString(translate("Are you really sure"), screenWidth >> 1, startHeight, Graphics.TOP
                    | Graphics.HCENTER);
        startHeight += 19; 
        g.drawString(translate(" you want to Exit?"), screenWidth >> 1, startHeight, Graphics.TOP
                    | Graphics.HCENTER);
        
        startHeight += 23;
        
        if (selectedIndex == 0)
        {
            drawLeftArrow(g, 65, startHeight);
            drawRightArrow(g, 65 + menuFont.stringWidth(translate("Yes")) + 21, startHeight);
            g.setColor(29, 30, 120);
        }
        else
        {
            g.setColor(255, 253, 232);
        }
        
        g.drawString(translate("Yes"), (screenWidth) >> 1, startHeight, Graphics.TOP|Graphics.HCENTER);
        
        startHeight += 19;
        if (selectedIndex == 1)
        {
            drawLeftArrow(g, 65, startHeight);
            drawRightArrow(g, 65 + menuFont.stringWidth(translate("No")) + 21, startHeight);
            g.setColor(29, 30, 120);
        }
        else
        {
            g.setColor(255, 253, 232);
        }
        
        g.drawString(translate("No"), (screenWidth) >> 1, startHeight, Graphics.TOP
                | Graphics.HCENTER);
    }
    
    
    
    /**
     * Draws items as rows 16 px apart from y 66 plus scrollOffset inside a 112 px clip window.
     * Left-aligned lists start at x 10 and get a scroll thumb; centred lists get none.
     */
    public final void drawScrollList(Graphics g, String headerTitle, 
            String[] items, boolean leftAlign)
    {
        drawHeader(g, headerTitle, true);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, 
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(255, 253, 232);

        int counter = 0;
        // Thumb step per scrollIndex in sixteenths of a pixel: 1664 is 104 * 16, divided by the
        // number of items beyond the first seven. Example: 15 items give 1664 / 8 = 208, so each
        // step moves the thumb 13 px.
        int scrollHeight = 1664 / (items.length - 7);
        g.setClip(0, 64, screenWidth, 112);
        g.clipRect(0, 64, screenWidth, 112);
        
        if (leftAlign)
        {
            for(int i = 0; i < items.length; i++)
            {
                // A null entry ends the list, so a partly filled array can be passed.
                if(items[i] == null)
                    break;
                
                g.drawString(items[i], 10,  66 + scrollOffset + 16 * counter, Graphics.TOP | Graphics.LEFT );
                counter ++;
            }
        }
        else
        {
            for (int i = 0; i < items.length; i++)
            {
                if (items[i] == null)
                {
                    break;
                }
                g.drawString(items[i], screenWidth >> 1, 
                        66 + scrollOffset + 16 * counter, 
                    Graphics.TOP | Graphics.HCENTER);
                counter++;
            }
        }
        if(leftAlign)
        {
            g.setColor(217, 217, 217);
            g.fillRect (screenWidth - 15, 57, 2, 160);
            
            g.setColor(29, 30, 120);
            g.fillRect(screenWidth - 15, 57 + ((scrollHeight * scrollIndex) >> 4) + 8, 2, 8);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(0, 0, screenWidth, screenHeight);
        
        g.setColor(200, 200, 200);
        g.setFont(menuFont);
        g.drawString(translate("Press Joystick"), screenWidth >> 1, screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
        
        g.setColor(29, 30, 120);
        g.drawRoundRect(7, 64, screenWidth - 16, 119, 10, 10);
    }
    
    /**
     * Lists the first languageCount entries of languages, each shown as its text before the first
     * comma, with arrows at x 0 and after the selected name. Any exception, such as from an entry
     * with no comma or a null slot, is printed and stops the remaining rows from being drawn.
     */
    public final void drawLanguageMenu(Graphics g)
    {
    try
    {
        int startHeight = drawHeader(g, "Language", true);
        startHeight += 5;
        g.setFont(menuFont);
        
        for(int i = 0; i < languageCount; i ++)
        {
            // each entry starts with the language's display name, ended by ','
            if( selectedIndex == i )
            {
                drawLeftArrow(g, 0, startHeight);
                // The name starts at x 10, so + 3 places the right arrow 3 px after its end.
                drawRightArrow(g, 10 + menuFont.stringWidth(languages[selectedIndex].substring(0, languages[selectedIndex].indexOf(','))) + 3, startHeight);
                g.setColor(29, 30, 120);
            
                g.drawString(languages[selectedIndex].substring(0, languages[selectedIndex].indexOf(',')), 10, startHeight, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.setColor(255, 253, 232);
                g.drawString(languages[i].substring(0, languages[i].indexOf(',')), 10, startHeight, Graphics.TOP | Graphics.LEFT);
            }
        
            startHeight += 19;
        }
    }
    catch (Exception e)
    {
        System.out.println("Lang Menu " + e);
    }
    }
    
    
    /**
     * Name entry: shows Crash.playerName in a 100 px white box and the character grid centred
     * below it, with a red frame around the cell at Crash.cursorCol and Crash.cursorRow. The grid
     * is Crash.COLUMNS cells of 16 px; example: 10 columns give x (176 - 160) >> 1 = 8.
     */
    public final void drawNameEntry(Graphics g)
    {

        // 15 px of space is left below the title before the name box.
        int startHeight = 15 + drawHeader(g, "Enter Name", true);

        g.setColor(255, 255, 255);
        g.fillRect(32, startHeight, 100, 19);
        startHeight ++;
        
        g.setColor(0, 0, 0);
        g.drawString(Crash.playerName, 35, startHeight, Graphics.TOP | Graphics.LEFT);
        
        // The grid starts 40 px below the top of the name text.
        startHeight = startHeight + 20 + 20;
        
        int x = (screenWidth - (Crash.COLUMNS * 16))>> 1;
        g.drawImage(gridImage, x, startHeight, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 0, 0);
        // The second rectangle sits 1 px outside the first, so the cursor frame is two pixels
        // thick.
        g.drawRect(x +  Crash.cursorCol * 16, startHeight +  Crash.cursorRow * 16, 16,16);
        g.drawRect(x +  Crash.cursorCol * 16 - 1, startHeight +  Crash.cursorRow * 16 - 1, 18,18);
    }
    
    
    /**
    * to show that no saved game was found.
    */
    public final void drawNoSavedGame(Graphics g)
    {
        // Does not use drawHeader: the header image goes on a white strip of its own height over a
        // black screen, and the message is drawn at fixed positions.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, headerImage.getHeight());

        g.drawImage(headerImage, screenWidth / 2, 0, Graphics.TOP
                | Graphics.HCENTER);
        
        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 45, 157, 153, 10, 10);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, 
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(255, 253, 232);
        g.drawString(translate("Sorry! there is no Game"), 14, 53, Graphics.TOP |
                Graphics.LEFT);
        g.drawString(translate("saved which can be resumed")  + ".", 14, 66, 
                Graphics.TOP | Graphics.LEFT);
        
        g.setColor(121, 121, 121);
        g.setFont(menuFont);
        g.drawString(translate("Press Joystick"), (screenWidth) >> 1, screenHeight - 4, Graphics.BOTTOM |
                Graphics.HCENTER);
    }
    
    
    
    /**
     * Lists the four control keys with their names from game.keyName, plus a Game Options row, 19
     * px apart. All rows are drawn in the light colour first, then the row at selectedIndex is
     * drawn again in dark on the same spot. With waitingForKey set, a prompt for that row appears
     * at the bottom edge; a selectedIndex above 4 highlights nothing.
     */
    public final void drawKeySetup(Graphics g)
    {
        try
        {
            int startHeight = 5 + drawHeader(g, "Key Setup", true);
            
            g.setFont(menuFont);
        
            g.setColor(255, 253, 232);
            g.drawString(translate("Left") + ": " + game.keyName(game.leftKey), 10, startHeight + 0, Graphics.TOP| Graphics.LEFT);
            g.drawString(translate("Right") + ": " + game.keyName(game.rightKey), 10, startHeight + 19, Graphics.TOP| Graphics.LEFT);
            g.drawString(translate("Accelerate") + ": " + game.keyName(game.accelKey), 10, startHeight + 38, Graphics.TOP| Graphics.LEFT);
            g.drawString(translate("Brake") + ": " + game.keyName(game.brakeKey), 10, startHeight + 57, Graphics.TOP| Graphics.LEFT);
            g.drawString(translate("Game Options"), 10, startHeight + 76, Graphics.TOP| Graphics.LEFT);

            switch (selectedIndex)
            {
                case 0:
                {
                    g.setColor(29, 30, 120);
                    g.drawString(translate("Left") + ": " + game.keyName(game.leftKey), 10, startHeight + 0, Graphics.TOP| Graphics.LEFT);

                    if (waitingForKey)
                    {
                        g.setColor(29, 30, 120);
                        g.setFont(menuFont);
                        g.drawString(translate("Press key for Left Key") , screenWidth >> 1, screenHeight, Graphics.BOTTOM|Graphics.HCENTER);
                    }
                }
                break;
                case 1: 
                {
                    g.setColor(29, 30, 120);
                    g.drawString(translate("Right") + ": " + game.keyName(game.rightKey), 10, startHeight + 19, Graphics.TOP| Graphics.LEFT);
                    
                    if (waitingForKey)
                    {
                        g.setColor(29, 30, 120);
                        g.setFont(menuFont);
                        g.drawString(translate("Press key for Right Key"), screenWidth >> 1, screenHeight, Graphics.BOTTOM|Graphics.HCENTER);
                    }
                }
                break;
                case 2:
                {
                    g.setColor(29, 30, 120);
                    g.drawString(translate("Accelerate") + ": " + game.keyName(game.accelKey), 10, startHeight + 38, Graphics.TOP| Graphics.LEFT);

                    if (waitingForKey)
                    {
                        g.setColor(29, 30, 120);
                        g.setFont(menuFont);
                        g.drawString(translate("Press key for Accelerate") , screenWidth >> 1, screenHeight, Graphics.BOTTOM|Graphics.HCENTER);
                    }
                }
                break; 
                case 3: 
                {
                    g.setColor(29, 30, 120);
                    g.drawString(translate("Brake") + ": " + game.keyName(game.brakeKey), 10, startHeight + 57, Graphics.TOP| Graphics.LEFT);

                    if (waitingForKey)
                    {
                        g.setColor(29, 30, 120);
                        g.setFont(menuFont);
                        g.drawString(translate("Press key for Brake"), screenWidth >> 1, screenHeight, Graphics.BOTTOM|Graphics.HCENTER);
                    }
                }
                break;
                // Row 4 is not a key, so while waitingForKey is set it shows the "One or More Keys
                // Blank" message instead of a key prompt.
                case 4: 
                {
                    g.setColor(29, 30, 120);
                    
                    g.drawString(translate("Game Options"), 10, startHeight + 76, Graphics.TOP| Graphics.LEFT);

                    if (waitingForKey)
                    {
                        g.setColor(29, 30, 120);
                        g.setFont(menuFont);
                        g.drawString(translate("One or More Keys Blank"), screenWidth >> 1, screenHeight, Graphics.BOTTOM|Graphics.HCENTER);
                    }
                }
                break;   
            }             
        }
        catch (Exception e)
        {
            System.out.println("in strtscr " + e + "  " + 0);
        }
    }
    
    /**
     * Stores each line of /fileName.languageCode.txt into array from index i and returns the index
     * after the last line stored, so a later call can continue from there. languageCode must be
     * set first; for example fileName text with languageCode en reads /text.en.txt. At most 3000
     * bytes are read, the unread rest of the buffer stays zero, and text after the last newline is
     * not stored.
     */
    public final int loadTextFile(String fileName, String[] array, int i)
    {
        try
        {
            InputStream is = getClass().getResourceAsStream("/" + fileName + "." + languageCode + ".txt");
            
            DataInputStream dis = new DataInputStream(is);
            
            byte[] fText = new byte[3000];
            
                try
                {
                    dis.readFully(fText);
                }
                catch (Exception e)
                {
                    // files shorter than the buffer end the read early
                }
            
            String sfText;
            // A first byte of 65, ASCII 'A', selects ISO-8859-1 decoding; anything else is decoded
            // as UTF-8.
            if(65 == fText[0])
            {
                sfText = new String(fText, "ISO8859_1"); 
            }
            else
            {
                sfText = new String(fText, "UTF-8"); 
            }
                
            is.close();
            
            System.gc();
            
            // One string for each line, with separation by "\n"; the first three characters are skipped
            // and the character before each "\n" is dropped.
            int iTo = sfText.indexOf('\n', 3);
            int iFrom = 3;
            
            while (iTo != -1)
            {
                // Example: with three leading characters, then H, i, a carriage return and a
                // newline at position 6, substring(3, 5) stores Hi and the search resumes at
                // position 7.
                array[i++] = sfText.substring(iFrom, iTo - 1);
                iFrom = iTo + 1;
                iTo = sfText.indexOf('\n', iFrom);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println(e);
        }
        return i;
    }
    
    
    /**
     * Looks up source among the first translationCount entries of translations by the text before
     * each entry's first '*', and returns the text after it; the first match wins. With no match,
     * or when the lookup throws because an entry is null or has no '*', it returns an empty
     * string, so the label draws as nothing.
     */
    public final String translate(String source)
    {
        try
        {
            for(int i = 0; i < translationCount; i ++)
            {
                if (source.equals(translations[i].substring(0, translations[i].indexOf('*'))))
                {
                    return translations[i].substring(translations[i].indexOf('*') + 1, translations[i].length());
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("watoo" + e);
        }
                
        return "";
    }
    
    
    /**
     * Layout settings for drawTwoColumnMenu, none of them assigned in this class: the selection
     * arrow image, the x of each column and the selected row.
     */
    public static Image arrowImage;
    
    public static int column1X;
    public static int column2X;
    
    public static int selectedRow = 0;
    
}
