/*
 * Runs a phone messaging client as a MIDlet: it registers and activates the user's number with a
 * web service, then lets the user compose text with smileys, send it to a number or an email
 * address, fetch a message from a given number, check whether a message was read, keep contacts,
 * and archive received and sent messages on the device. Screens report their commands to
 * commandAction. It fills HttpWorker's static query parts, method and baseUrl, then wakes the
 * worker thread. handleResponse takes the reply text and picks its branch by comparing
 * HttpWorker.baseUrl with the URL constants. Account data lives in record store "baza" as four
 * records (number, password, security code, sent count).
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Holds all UI and session state in fields. commandAction tells events apart by comparing the
 * Command, and usually the source Displayable, by identity. Its blocks are separate ifs rather
 * than an else chain, so one event can satisfy several blocks, and the order of the blocks
 * matters.
 */
public class BuzzMe extends MIDlet implements CommandListener {

    //// COMMANDI
    private Command sendCommand = new Command("SEND", Command.OK, 1);
    /**
     * Shared by many screens. commandAction picks the target from the Displayable the command came
     * from. A catch-all block near the end of commandAction sends every screen it does not exclude
     * back to the main menu.
     */
    private Command backCommand = new Command("BACK", Command.CANCEL, 0);
    /**
     * Public, and attached to the loading screen by startApp. Its handler rebuilds the main menu
     * and asks the worker to close its connection.
     */
    public Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
    /**
     * Used by both the main menu and the smiley list. Each okCommand block in commandAction also
     * checks the source screen, so only the branch for that screen runs.
     */
    private Command okCommand = new Command("OK", Command.SCREEN, 1);

    private Command registerCommand = new Command("REGISTER", Command.SCREEN, 1);
    private Command activateCommand = new Command("ACTIVATE", Command.SCREEN, 1);
    private Command insertCommand = new Command("INSERT", Command.SCREEN, 1);
    /**
     * Only on the insert form. It returns to the write form without appending what was typed.
     */
    private Command backAltCommand = new Command("BACK", Command.CANCEL, 0);
    private Command exitCommand = new Command("EXIT", Command.EXIT, 1);
    /**
     * saveContactCommand, saveEditCommand, saveReceivedCommand, saveSentCommand and
     * savePasswordCommand all show SAVE but lead to different handlers. commandAction tells them
     * apart only by object identity, so they must stay separate objects.
     */
    private Command saveContactCommand = new Command("SAVE", Command.SCREEN, 1);
    private Command saveEditCommand = new Command("SAVE", Command.SCREEN, 1);
    private Command textCommand = new Command("Add a Smile", Command.SCREEN, 1);
    /**
     * Only on the smiley list. Like backAltCommand, it returns to the write form unchanged.
     */
    private Command backSmilesCommand = new Command("BACK", Command.CANCEL, 1);
    private Command actionsCommand = new Command("ACTIONS", Command.SCREEN, 1);
    private Command contactsListCommand = new Command("Contacts List", Command.SCREEN, 1);
    /**
     * On the To form. Its handler starts the POST to sendUrl, reading the number field and
     * messageBuffer.
     */
    private Command sendCommand2 = new Command("SEND", Command.SCREEN, 1);
    private Command emailItCommand = new Command("Email It", Command.SCREEN, 1);
    private Command inviteCommand = new Command("INVITE", Command.SCREEN, 1);
    private Command checkCommand = new Command("CHECK", Command.SCREEN, 1);
    private Command receiveCommand = new Command("RECEIVE", Command.SCREEN, 1);
    private Command okActionsCommand = new Command("OK", Command.SCREEN, 1);
    private Command saveReceivedCommand = new Command("SAVE", Command.SCREEN, 1);
    /**
     * okArchiveCommand and okOptionsCommand are only on their own lists, so their switch blocks
     * read the selected index of that list.
     */
    private Command okArchiveCommand = new Command("OK", Command.SCREEN, 1);
    private Command okOptionsCommand = new Command("OK", Command.SCREEN, 1);
    private Command saveSentCommand = new Command("SAVE", Command.SCREEN, 1);
    /**
     * Offered with saveSentCommand after a send from a contact. It skips archiving and returns to
     * the main menu.
     */
    private Command noCommand = new Command("NO", Command.CANCEL, 1);
    private Command backOptionsCommand = new Command("BACK", Command.CANCEL, 1);
    private Command savePasswordCommand = new Command("SAVE", Command.SCREEN, 1);
    ///// Recordstore
    private RecordStore recordStore = null;
    /**
     * Number of records in "baza" as read by the last successful openRecordStore.
     * needsRegistration decides from this value alone.
     */
    public int recordCount;

    ///// Ecrane
    private ImageCanvas saveScreen;
    /**
     * Built anew for each successful register reply. It shows the security code and carries the
     * ACTIVATE command.
     */
    private Form activatingForm;
    private Display display;
    private Form writeForm;
    private Form insertForm;
    private Form registerForm;
    private Form toForm;
    private Form fromForm;
    private Form checkForm;
    private Form emailForm;
    private Form passwordForm;
    private Form inviteForm;

    /**
     * These number and email fields are swapped for new TextField objects and set back into their
     * forms whenever a form is reopened, which clears or prefills them. Handlers read through
     * these references, so each reference and its form item must be replaced together.
     */
    private TextField toNumberField;
    private TextField fromNumberField;
    private TextField checkNumberField;
    private TextField registerNumberField;
    private TextField emailField;
    /**
     * The five invite fields are recreated with their form by createInviteForm. inviteCommand
     * reads each one and turns empty ones into a placeholder value.
     */
    private TextField inviteEmailField1;
    private TextField inviteEmailField2;
    private TextField inviteEmailField3;
    private TextField inviteEmailField4;
    private TextField inviteEmailField5;

    private Image menuWriteIcon;
    private Image menuReceiveIcon;
    private Image menuCheckIcon;
    private Image menuContactsIcon;
    private Image menuArchiveIcon;
    private Image menuOptionsIcon;
    private Image menuTosIcon;
    private Image menuAboutIcon;
    private Image flapIcon;

    private Image actionTextIcon;
    private Image actionDeleteIcon;
    private Image actionSendIcon;
    private Image sentIcon;
    private Image actionEmailIcon;
    private Image optionsInfoIcon;
    private Image optionsPasswordIcon;
    private Image optionsInviteIcon;

    private Image smileIcon;
    private Image sadIcon;
    private Image winkIcon;
    private Image grinIcon;
    private Image kissIcon;
    private Image blushIcon;
    private Image tongueIcon;
    private Image scaredIcon;
    private Image coolIcon;
    private Image angryIcon;
    private Image cryIcon;
    private Image ermIcon;
    private Image gaspIcon;
    private Image moneyIcon;
    private Image angelIcon;
    private Image wubIcon;

    private Image telIcon;
    private Image emailIcon;
    private Image ratIcon;
    private Image logoIcon;
    private Image infoIcon;
    private Image successIcon;
    private Image errorIcon;
    private Image statisticsIcon;

    private List mainList;
    private List smilesList;
    private List actionsList;
    private List archiveList;
    private List optionsList;
    /**
     * Started once in initScreens. commandAction wakes it after setting HttpWorker's static
     * request parts, and the Cancel handler closes its connection.
     */
    private HttpWorker networkThread;
    /**
     * Public loading screen. Its message is changed before each request, and it stays current
     * until handleResponse shows a result.
     */
    public AnimationCanvas loadingScreen;
    /**
     * After initScreens, smileImages and smileIcons refer to the same 16-image array. Image i
     * pairs with smileCodes[i] and with the i-th name in the smiley list.
     */
    private Image smileImages[];
    private Image smileIcons[] = new Image[16];
    /**
     * Four-character codes written into messageBuffer for each smiley and looked for by
     * buildMessageForm in message text.
     */
    private String smileCodes[];
    /**
     * Number of the contact last picked from the recipient list. savedEmail below holds that
     * contact's email.
     */
    private String savedNumber;
    /**
     * Trimmed text of the last received message, written to the inbox by saveReceivedCommand.
     */
    private String receivedText;
    private String savedEmail;


    /// Alte stocuri
    private AddressBook contactStore;
    /**
     * A second AddressBook used only to pick recipients. resetRecipients rebuilds it with just
     * BACK and, when contacts exist, its own OK command.
     */
    private AddressBook recipientStore;
    /**
     * Provides the inbox and outbox lists, their record stores and their id maps, used by the
     * archive handlers.
     */
    private MailboxScreen archiveStore;

    /// Net stuffs i guess...
    private String recipientNumber;
    /**
     * Loaded from record 1 and sent as fromn, or as ton when receiving.
     */
    private String myNumber;
    /**
     * Security code, loaded from record 3 and rewritten unchanged when the password changes.
     */
    private String randomCode;
    /**
     * Text of the last send or email request. saveSentCommand stores it in the outbox.
     */
    private String messageText;

    /**
     * Loaded from record 2 and sent as pass with every request after registration.
     */
    private String myPassword;
    private String recipientEmail;

    /**
     * Set true when a recipient is picked from the contact list and false when a new message is
     * started. After a successful send it chooses between offering to archive the message and
     * offering to add the number as a contact.
     */
    private boolean fromContactFlag;

    /**
     * Persisted as text in record 4. It is -1 when that record does not parse as a number.
     */
    private int sentCount;

    /// Contact forms
    private TextField messageField;
    /**
     * Contact form fields. handleResponse may replace the number field with one prefilled from the
     * last send.
     */
    private TextField contactNameField;
    private TextField contactNumberField;
    private TextField contactEmailField;
    private TextField registerPasswordField;
    private TextField editNameField;
    private TextField editNumberField;
    private TextField editEmailField;
    /**
     * Read again by handleResponse when the change reply arrives, so it must still hold the new
     * password then.
     */
    private TextField newPasswordField;

    private Form contactForm;
    /**
     * Shared by the contact view, the contact edit screen and the archived message screens. The
     * back handler uses viewedFromArchive and viewedFromSent to know where to return.
     */
    private Form viewForm;

    /**
     * Each holds the text of its invite field, or "gol" when that field is empty.
     */
    private String inviteEmailValue1,
            inviteEmailValue2,
            inviteEmailValue3,
            inviteEmailValue4,
            inviteEmailValue5;

    ////// Contacts Database
    private int selectedContactIndex;

    //// temporary stuff
    private String messageBuffer;
    /**
     * Email form of the message. It matches messageBuffer except that each smiley adds four spaces
     * instead of its code, so both buffers always grow and shrink by the same lengths.
     */
    private String emailBuffer;
    /**
     * Length of the piece being added, checked together with totalChars against maxChars.
     */
    private int messageLength;
    /**
     * Running length of the message, raised on insert and lowered on delete-last and clear-all.
     */
    private int totalChars;
    private int recipientMode; //1=sms  4=email 2=from 3=check
    /**
     * Written at writeForm.size()-1 just before each append, so charCounts[k] holds the length of
     * write form item k+1.
     */
    private int[] charCounts = new int[2500]; // the length of each inserted piece, room for maxChars pieces
    /**
     * Limit for totalChars and the capacity of every message TextField.
     */
    private int maxChars = 2500;

    /**
     * handleResponse identifies the request by reference equality between HttpWorker.baseUrl and
     * these constants. baseUrl must therefore be assigned one of these very String objects, not an
     * equal copy built elsewhere.
     */
    public static String registerUrl = "http://messenger.example/script/register.php";
    public static String activateUrl = "http://messenger.example/script/activate.php";
    public static String sendUrl = "http://messenger.example/script/send.php";
    public static String receiveUrl = "http://messenger.example/script/receive.php";
    public static String checkUrl = "http://messenger.example/script/check.php";
    public static String sendMailUrl = "http://messenger.example/script/sendmail.php";
    public static String changeUrl = "http://messenger.example/script/change.php";
    public static String inviteUrl = "http://messenger.example/script/invite.php";

    //// Registration stuffs
    private String registerNumber;
    /**
     * Password typed at registration. After activation it becomes record 2.
     */
    private String registerPassword;
    /**
     * Code returned by the register reply. It is sent as random to activate and stored as record
     * 3.
     */
    private String securityCode;

    /**
     * Set when an inbox message is opened on viewForm. The BACK handler clears it on the way back
     * to the inbox; viewedFromSent does the same for the outbox.
     */
    private boolean viewedFromArchive;
    private boolean viewedFromSent;

    /**
     * Reset before each archive or contact write and set when the store reports that it is full.
     * This skips the success navigation after the try block, so the FULL alert stays on its way to
     * the main menu.
     */
    private boolean storageFull;

    /**
     * All setup waits for startApp, which needs the Display of a started MIDlet.
     */
    public BuzzMe() {
        //// nothing here guys...
    }

    /**
     * Ends the MIDlet at once, whatever the value of unconditional.
     */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Nothing is released on pause. startApp's display check keeps a resume from rebuilding the
     * screens.
     */
    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        // display is null only before the first start, so a resume after pauseApp skips all
        // initialisation.
        if (display == null) {
            //// run only once...
            if (needsRegistration()) {
                // Needed on both paths because it creates registerForm, mainList, the loading
                // screen and the worker thread.
                initScreens();
                display = Display.getDisplay(this);
                // The alert shows over registerForm and leads to it once dismissed.
                showAlert(registerForm, "Register", "Please register your mobile number inlcuding the international prefix WITHOUT '+' or '00'\n"
                        + "(e.q. For Germany: 49AAABBBCCCC\n"
                        + "For Italy: 39AAABBBCCCC\n"
                        + "For UK: 44AAABBBCCCC)", logoIcon);
            } else {
                initScreens();
                // Only the registered path puts Cancel on the loading screen. During registration
                // the loading screen has no command.
                loadingScreen.addCommand(cancelCommand);
                loadingScreen.setCommandListener(this);
                showMainMenu();
            }
        }
    }

    /////// UI STUFF 

    public final void showMainMenu() {
        // Reads the four account records into fields before the menu appears. Each open is paired
        // with a close because RMS keeps a store open until every open has been closed.
        openRecordStore();
        loadAccount();
        closeRecordStore();
        // Passes display, mainList and the logo resource to a new SplashScreen. mainList already
        // has this listener from initScreens or the Cancel handler.
        new SplashScreen(display, mainList, "/logomare.png", this);

    }

    /**
     * Shows a confirmation alert that stays until dismissed. Display.setCurrent(Alert,
     * Displayable) then moves to d.
     */
    public final void showAlert(Displayable d, String title, String text, Image image) {
        Alert alert = new Alert(title, text, image, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, d);
    }

    /// verifica daca userul is inregistrat
    public final boolean needsRegistration() {
        // Opens and at once closes the store, only to refresh recordCount.
        openRecordStore();
        closeRecordStore();
        // An empty store means the account was never written.
        if (recordCount == 0) {
            return true;
        } else if (recordCount < 3) {
            deleteRecordStore();
            return true;
        } else {
            return false;
        }
    }

    /*
     * writeRecord: saves keyword to record store
     */
    public final void writeRecord(String keyword) {
        // Frames keyword with writeUTF, a two-byte length followed by modified UTF-8. loadAccount
        // reads the same framing back.
        try {
            /* Save the keyword in the store */
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream outputDataStream = new DataOutputStream(outputStream);
            outputDataStream.writeUTF(keyword);
            outputDataStream.flush();
            byte[] byteArray = outputStream.toByteArray();
            // While the store has fewer than four records, each call appends, so the first four
            // writes after a fresh or deleted store become records 1 to 4 (number, password,
            // security code, count). Once four exist, every call overwrites record 4, which is how
            // the sent count is kept up to date.
            if ((recordStore.getNumRecords() < 4) || (recordStore.getNumRecords() < 4 && (keyword == "0"))) {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            } else {
                recordStore.setRecord(4, byteArray, 0, byteArray.length);
            }

            // Any failure, including a store that is not open, is only logged, so callers cannot
            // tell whether the write happened.
            outputStream.reset();
            outputStream.close();
            outputDataStream.close();
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    /**
     * Needs the store open. It reads records 1 to 4 in order into myNumber, myPassword, randomCode
     * and sentCount.
     */
    public final void loadAccount() {
        try {
            // One 50-byte buffer is reused for all four records. getRecord throws when a record
            // does not fit, so each stored string may take at most 48 bytes after its two-byte
            // length. That exception is caught below, and the fields after it stay unread.
            byte[] byteArray = new byte[50];
            ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
            DataInputStream inputDataStream = new DataInputStream(inputStream);

            recordStore.getRecord(1, byteArray, 0);
            myNumber = inputDataStream.readUTF();
            // reset rewinds the stream to offset 0 of the shared buffer. After getRecord
            // overwrites the buffer, the next readUTF sees the next record.
            inputStream.reset();

            recordStore.getRecord(2, byteArray, 0);
            myPassword = inputDataStream.readUTF();
            inputStream.reset();

            recordStore.getRecord(3, byteArray, 0);
            randomCode = inputDataStream.readUTF();
            inputStream.reset();

            recordStore.getRecord(4, byteArray, 0);
            String myCountString = inputDataStream.readUTF();
            // Stays -1 if the stored text is not a number.
            sentCount = -1;
            try {
                sentCount = Integer.parseInt(myCountString);
            } catch (Exception e) {
                System.out.println(": can't parse String :");
            }

            System.out.println("MY number: " + myNumber);
            System.out.println("MY pass: ****");
            System.out.println("MY random: ****");
            System.out.println("MY count: " + sentCount);

            inputStream.close();
            inputDataStream.close();

        } catch (Exception e) {
            logError(e.toString());
        }
    }

    /**
     * Handles the reply text for the last request. Each branch is keyed on HttpWorker.baseUrl,
     * which still holds the URL set by commandAction. The constants are distinct objects, so only
     * the branch for that request runs. The else branches show Connection Error when the text is
     * the error marker.
     */
    public final void handleResponse(String text) {
        display = Display.getDisplay(this);
        /////// INTREGISTRARE
        if (HttpWorker.baseUrl == registerUrl) {
            if (text != "error") {
                // Compares the hash codes of the trimmed reply and the literal, so a reply of
                // exist with surrounding whitespace still counts as an existing number.
                if ("exist".hashCode() == text.trim().hashCode()) {
                    showAlert(registerForm, "Register", "Sorry, an user with the same phone number ["
                            + registerNumber + "]"
                            + " exist in our base, try to retype your mobile number inlcuding the international prefix WITHOUT '+' or '00'"
                            + "\n"
                            + "(e.q. For Germany: 49AAABBBCCCC"
                            + "\n"
                            + "For Italy: 39AAABBBCCCC"
                            + "\n"
                            + "For UK: 44AAABBBCCCC)", errorIcon);
                } else {
                    display = Display.getDisplay(this);
                    activatingForm = new Form("ACTIVATING");
                    // Any other reply is taken as the security code and kept for the ACTIVATE
                    // request.
                    securityCode = text;
                    activatingForm.append(ratIcon);
                    activatingForm.append("Your number was successful registered in our BuzzMe Network!\nYour security number : " + text);
                    activatingForm.addCommand(activateCommand);
                    activatingForm.setCommandListener(this);
                    display.setCurrent(activatingForm);
                }
            } else {
                showAlert(registerForm, "ERORR", "Connection Error", errorIcon);
            }
        }
        ///////// ACTIVARE
        if (HttpWorker.baseUrl == activateUrl) {
            if (text != "error") {
                // Only an "activat" reply stores the account. Any other non-error reply changes no
                // screen.
                if ("activat".hashCode() == text.trim().hashCode()) {
                    loadingScreen.setMessage("Activating...");
                    display.setCurrent(loadingScreen);
                    // These four writes must run in this order on the empty store left by
                    // needsRegistration, so they land as records 1 to 4 as loadAccount expects.
                    // The text "0" starts the sent count.
                    openRecordStore();
                    myNumber = registerNumber;
                    writeRecord(registerNumber);
                    writeRecord(registerPassword);
                    writeRecord(securityCode);
                    writeRecord("0");
                    closeRecordStore();
                    // Reopens the store and reloads all four fields from it.
                    showMainMenu();
                }
            } else {
                showAlert(registerForm, "ERORR", "Connection Error", errorIcon);
            }
        }

        ///////// SEND
        if (HttpWorker.baseUrl == sendUrl) {
            if (text != "error") {
                String message = null;
                if (text.trim() == "trimis") {
                    message = "Message was SENT !!!";
                    // The count goes up by one and is written back as text. With four records
                    // present, writeRecord overwrites record 4.
                    sentCount++;
                    String myCountString = String.valueOf(sentCount);
                    openRecordStore();
                    writeRecord(myCountString);
                    closeRecordStore();
                    System.out.println("MyCountString : " + myCountString);
                    // A recipient picked from contacts gets the offer to archive the sent message.
                    // A typed number instead opens a new contact form with that number filled in.
                    if (fromContactFlag) {
                        saveScreen = new ImageCanvas(this, "/saveo.png");
                        saveScreen.addCommand(saveSentCommand);
                        saveScreen.addCommand(noCommand);
                        saveScreen.setCommandListener(this);
                        showAlert(saveScreen, "SENT", message, successIcon);
                    } else {
                        String question = "Message was SENT !!! It seems that the number  "
                                + recipientNumber + " is a new contact number." + "\n"
                                + "Add it please in the CONTACTS LIST in order to have an easier utilization in the future...";
                        createContactForm();
                        contactNumberField = new TextField("Number: ", recipientNumber, 20, TextField.PHONENUMBER);
                        // Item 3 of contactForm is the number field (0 person icon, 1 name, 2
                        // phone icon, 3 number, 4 email icon, 5 email). contactNumberField is
                        // replaced too, so saveContactCommand reads the prefilled field.
                        contactForm.set(3, contactNumberField);
                        showAlert(contactForm, "SENT", question, successIcon);
                    }
                }
            } else {
                showAlert(mainList, "ERORR", "Connection Error", errorIcon);
            }
        }
        ////////// RECEIVE
        if (HttpWorker.baseUrl == receiveUrl) {
            if (text != "error") {//primire mesaj
                // The "nu*exista*date" reply, trimmed, means the service had nothing for this
                // sender, and only an info alert is shown.
                if ("nu*exista*date".hashCode() == text.trim().hashCode()) {
                    showAlert(mainList, "Info", "No Data !!!", infoIcon);
                } else {
                    // Renders the reply with smiley codes turned into images and titles the form
                    // with the sender's number. The trimmed text is kept for SAVE.
                    Form dataForm = buildMessageForm(text.trim(), recipientNumber);
                    receivedText = text.trim();
                    dataForm.addCommand(saveReceivedCommand);
                    display.setCurrent(dataForm);
                }
            } else {
                showAlert(mainList, "ERORR", "Connection Error...", errorIcon);
            }
        }
        ////////// CHECK
        if (HttpWorker.baseUrl == checkUrl) {
            if (text != "error") {
                if ("nu*exista*date".hashCode() == text.trim().hashCode()) {
                    showAlert(mainList, "Info", "No Data !!!", infoIcon);
                } else {
                    String message;
                    // A reply whose first character is "0" reports the message as unread.
                    // Otherwise the alert quotes the reply from its sixth character on, so such a
                    // reply needs at least five characters.
                    if ("0".hashCode() == text.trim().substring(0, 1).hashCode()) {
                        message = "The message was not read by the BuzzMe user with phone number : " + recipientNumber;
                        showAlert(mainList, "INFO", message, infoIcon);
                    } else {
                        message = "The message was read by the BuzzMe user with phone number : " + recipientNumber + " at: " + text.trim().substring(5, text.trim().length());
                        showAlert(mainList, "INFO", message, successIcon);
                    }
                }
            } else {
                showAlert(mainList, "ERORR", "Connection Error...", errorIcon);
            }
        }

        ////////// SENDMAIL
        if (HttpWorker.baseUrl == sendMailUrl) {
            if (text != "error") {
                if (text.trim() == "trimis") {
                    showAlert(mainList, "SENT", "Email was SENT !!!", successIcon);
                }
            } else {
                showAlert(mainList, "ERORR", "Connection Error...", errorIcon);
            }
        }

        ////////// CHANGE
        if (HttpWorker.baseUrl == changeUrl) {
            if (text != "error") {
                if (text.trim() == "trimis") {
                    // Rewrites the account from scratch. Deleting the store and making four writes
                    // restarts the ids at 1, so the new password lands in record 2, and the
                    // in-memory number, code and count are written back unchanged. loadAccount
                    // then refreshes myPassword from the store.
                    deleteRecordStore();
                    openRecordStore();
                    writeRecord(myNumber);
                    writeRecord(newPasswordField.getString());
                    writeRecord(randomCode);
                    writeRecord(String.valueOf(sentCount));
                    loadAccount();
                    closeRecordStore();
                    showAlert(optionsList, "INFO", "The password was changed !!!", successIcon);
                }
            } else {
                showAlert(mainList, "ERORR", "Connection Error...", errorIcon);
            }
        }

        ////////// INVITE
        if (HttpWorker.baseUrl == inviteUrl) {
            if (text != "error") {
                if (text.trim() == "trimis") {
                    showAlert(optionsList, "INFO", "The invitation was sent !!!", successIcon);
                }
            } else {
                showAlert(mainList, "ERORR", "Connection Error...", errorIcon);
            }
        }
    }

    /**
     * Logs to standard error only; callers continue as if nothing failed.
     */
    private static void logError(String text) {
        System.err.println("Msg: " + text);
    }

    /**
     * Single listener for every screen built here. A new command must not also satisfy another
     * block by accident, and any screen with its own BACK handling must be added to the exclusions
     * of the catch-all BACK block.
     */
    public void commandAction(Command c, Displayable d) {
    // COMANDA DATA IN REGISTER FORM   

        if (c == registerCommand) {
            registerNumber = registerNumberField.getString();
            // Drops everything up to and including the last '+', so "+4912345" becomes "4912345".
            // A number typed with a 00 prefix keeps it.
            int index = registerNumber.lastIndexOf('+');
            if (index > -1) {
                registerNumber = registerNumber.substring(index + 1);
            }
            registerPassword = registerPasswordField.getString();
            // Both fields must be non-empty before any request is made.
            if ((registerNumber.length() != 0) && (registerPassword.length() != 0)) {
                loadingScreen.setMessage("Connecting...");
                display.setCurrent(loadingScreen);
                // GET requests start queryPart1 with "?", while the POST requests (send, email,
                // password change, invite) start it without. Unused parts are cleared so that
                // values from an earlier request do not leak into this one.
                HttpWorker.queryPart1 = "?numar=" + registerNumber;
                HttpWorker.queryPart2 = "&pass=" + registerPassword;
                HttpWorker.queryPart3 = "";
                HttpWorker.queryPart4 = "";
                HttpWorker.queryPart5 = "";
                HttpWorker.queryPart6 = "";
                HttpWorker.queryPart7 = "";
                HttpWorker.method = "GET";
                // Assigned the registerUrl object itself so handleResponse can match it by
                // reference.
                HttpWorker.baseUrl = registerUrl;
                networkThread.wakeUp();
            } else {
                showAlert(registerForm, "Error", "Sorry, the number or the password are empty !!!", errorIcon);
            }
        }
        //COMANDA DATA IN ACIVATE FORM
        if (c == activateCommand) {
            // Reuses registerNumber and securityCode from the register step. Unlike register, it
            // leaves the loading message as it was.
            display.setCurrent(loadingScreen);
            HttpWorker.queryPart1 = "?numar=" + registerNumber;
            HttpWorker.queryPart2 = "&random=" + securityCode;
            HttpWorker.queryPart3 = "";
            HttpWorker.queryPart4 = "";
            HttpWorker.queryPart5 = "";
            HttpWorker.queryPart6 = "";
            HttpWorker.queryPart7 = "";
            HttpWorker.baseUrl = activateUrl;
            HttpWorker.method = "GET";

            networkThread.wakeUp();
        }

        //////// MAIN MENU 
        if (c == okCommand) {
            if (d == mainList) {

                // Positions follow the menu arrays in initScreens and in the Cancel handler: 0
                // Write, 1 Receive, 2 Check, 3 Contacts, 4 Archive, 5 Options, 6 TOS, 7 About.
                switch (mainList.getSelectedIndex()) {
                    // create messages
                    case 0:
                        // A new message clears the contact flag and both buffers, and builds an
                        // empty write form.
                        fromContactFlag = false;
                        messageBuffer = "";
                        emailBuffer = "";
                        createWriteForm();
                        display = Display.getDisplay(this);
                        display.setCurrent(writeForm);
                        break;
                    // receive messages
                    case 1:
                        recipientMode = 2;
                        // recipientMode 2 makes the contact picker fill this form. The fresh field
                        // empties any number left from an earlier visit.
                        fromNumberField = new TextField("Number: ", "", 20, TextField.PHONENUMBER);
                        fromForm.set(0, fromNumberField);
                        display.setCurrent(fromForm);
                        break;

                    // check messages status
                    case 2:
                        // recipientMode 3 routes the contact picker, and its BACK, to the check
                        // form.
                        recipientMode = 3;
                        checkNumberField = new TextField("Number: ", "", 20, TextField.PHONENUMBER);
                        checkForm.set(0, checkNumberField);
                        display.setCurrent(checkForm);
                        break;

                    //contacts list
                    case 3:
                        // createContactForm runs first so the add form is empty. The list shown is
                        // contactStore's, which carries the add, edit, delete and view commands.
                        createContactForm();
                        display.setCurrent(contactStore.contactList);
                        break;

                    // archive
                    case 4:
                        createArchiveList();
                        display.setCurrent(archiveList);
                        break;

                    //options screen
                    case 5:
                        createOptionsList();
                        display.setCurrent(optionsList);
                        break;

                    // tos
                    case 6:
                        Form tosForm = new Form("TOS");
                        InputStream tosStream = getClass().getResourceAsStream("/tos.txt");
                        // Reads at most 357 bytes of /tos.txt with one read call. Any bytes not
                        // filled stay zero and become part of the string. A read error is ignored.
                        byte[] text = new byte[357];
                        try {
                            tosStream.read(text);
                            tosStream.close();
                        } catch (IOException e) {
                        }
                        // new String(byte[]) decodes with the platform's default encoding.
                        String tosText = new String(text);
                        tosForm.append(ratIcon);
                        tosForm.append(" \n");
                        tosForm.append(tosText);
                        display.setCurrent(tosForm);
                        tosForm.addCommand(backCommand);
                        tosForm.setCommandListener(this);
                        break;

                    // about
                    case 7:
                        // With no next screen given, Display returns to the previous screen once
                        // the alert is dismissed.
                        Alert aboutAlert = new Alert("ABOUT",
                                "www.messenger.example, © 2007", logoIcon, null);
                        aboutAlert.setTimeout(Alert.FOREVER);
                        display.setCurrent(aboutAlert);
                        break;
                }
            }
        }

        //////// ARCHIVE LIST
        if (c == okArchiveCommand) {
            if (d == archiveList) {

                // Index 0 is Received (inbox) and index 1 is Sent (outbox). loadFolders refreshes
                // the folders before the chosen list is shown.
                switch (archiveList.getSelectedIndex()) {
                    case 0:
                        archiveStore.loadFolders();
                        archiveStore.inboxList.setCommandListener(this);
                        display.setCurrent(archiveStore.inboxList);
                        break;
                    case 1:
                        archiveStore.loadFolders();
                        archiveStore.outboxList.setCommandListener(this);
                        display.setCurrent(archiveStore.outboxList);
                        break;
                }
            }
        }

        ////// OPTIONS LIST
        if (c == okOptionsCommand) {
            if (d == optionsList) {

                switch (optionsList.getSelectedIndex()) {
                    case 0:
                        String title = "My Info";
                        // Shows the stored number and password from the fields that loadAccount
                        // filled.
                        String text = "You number is: " + myNumber + "\n" + "You password is: " + myPassword;
                        showAlert(optionsList, title, text, successIcon);
                        break;
                    case 1:
                        passwordForm = new Form("Password");
                        // Takes at most 10 characters, the same limit as the register password
                        // field.
                        newPasswordField = new TextField("New password: ", "", 10, TextField.EMAILADDR);
                        passwordForm.append(newPasswordField);
                        passwordForm.append(ratIcon);
                        passwordForm.addCommand(backCommand);
                        passwordForm.addCommand(savePasswordCommand);
                        passwordForm.setCommandListener(this);
                        display.setCurrent(passwordForm);
                        break;
                    case 2:
                        createInviteForm();
                        display.setCurrent(inviteForm);
                        break;
                    case 3:
                        // Both values come from sentCount*5. For 23 messages that gives 115, so
                        // dolarSaved is 1, centSaved is 15, and the text reads "1,15$".
                        int dolarSaved = (sentCount * 5) / 100;
                        int centSaved = (sentCount * 5) % 100;

                        System.out.println("dolarSaved  : " + dolarSaved);
                        System.out.println("centSaved  : " + centSaved);

                        String title2 = "Statistics";
                        String text2;
                        // centSaved is always a multiple of 5 from 0 to 95. One message gives 5,
                        // which this branch writes as "0,05$".
                        if (centSaved == 5) {
                            text2 = "Number of sent messages: " + sentCount + "\n" + "Money SAVED: " + dolarSaved + ",0" + centSaved + "$";
                            showAlert(optionsList, title2, text2, statisticsIcon);
                        } else {
                            text2 = "Number of sent messages: " + sentCount + "\n" + "Money SAVED: " + dolarSaved + "," + centSaved + "$";
                            showAlert(optionsList, title2, text2, statisticsIcon);
                        }
                        break;
                }
            }
        }

        ///// PASSWORD CHANGE
        if (c == savePasswordCommand) {
            // An empty password is refused before any request. The old myPassword authenticates,
            // and passnew carries the new one.
            String password = newPasswordField.getString();
            if (password.length() > 0) {
                loadingScreen.setMessage("Connecting...");
                display.setCurrent(loadingScreen);
                HttpWorker.queryPart1 = "fromn=" + myNumber;
                HttpWorker.queryPart2 = "&pass=" + myPassword;
                HttpWorker.queryPart3 = "&passnew=" + newPasswordField.getString();
                HttpWorker.queryPart4 = "";
                HttpWorker.queryPart5 = "";
                HttpWorker.queryPart6 = "";
                HttpWorker.queryPart7 = "";
                HttpWorker.method = "POST";
                HttpWorker.baseUrl = changeUrl;
                networkThread.wakeUp();
            } else {
                showAlert(optionsList, "Error", "The password is empty...", errorIcon);
            }
        }

        //// INVITE 
        if (c == inviteCommand) {
            // Counts the empty fields, which are sent as "gol". The request goes out when at least
            // one of the five has text. With two addresses filled, emptyFields is 3 and three
            // "gol" values are sent.
            int emptyFields = 0;
            if (inviteEmailField1.getString().length() == 0) {
                inviteEmailValue1 = "gol";
                emptyFields++;
            } else {
                inviteEmailValue1 = inviteEmailField1.getString();
            }

            if (inviteEmailField2.getString().length() == 0) {
                inviteEmailValue2 = "gol";
                emptyFields++;
            } else {
                inviteEmailValue2 = inviteEmailField2.getString();
            }

            if (inviteEmailField3.getString().length() == 0) {
                inviteEmailValue3 = "gol";
                emptyFields++;
            } else {
                inviteEmailValue3 = inviteEmailField3.getString();
            }

            if (inviteEmailField4.getString().length() == 0) {
                inviteEmailValue4 = "gol";
                emptyFields++;
            } else {
                inviteEmailValue4 = inviteEmailField4.getString();
            }

            if (inviteEmailField5.getString().length() == 0) {
                inviteEmailValue5 = "gol";
                emptyFields++;
            } else {
                inviteEmailValue5 = inviteEmailField5.getString();
            }

            if (emptyFields != 5) {
                loadingScreen.setMessage("Sending...");
                display.setCurrent(loadingScreen);
                HttpWorker.queryPart1 = "fromn=" + myNumber;
                HttpWorker.queryPart2 = "&pass=" + myPassword;
                HttpWorker.queryPart3 = "&email1=" + inviteEmailValue1;
                HttpWorker.queryPart4 = "&email2=" + inviteEmailValue2;
                HttpWorker.queryPart5 = "&email3=" + inviteEmailValue3;
                HttpWorker.queryPart6 = "&email4=" + inviteEmailValue4;
                HttpWorker.queryPart7 = "&email5=" + inviteEmailValue5;
                HttpWorker.method = "POST";
                HttpWorker.baseUrl = inviteUrl;
                networkThread.wakeUp();
            } else {
                showAlert(inviteForm, "Error", "The email fields are empty...", errorIcon);
            }
        }


        //////// OPTIONS 

        if (c == backOptionsCommand) {
            // The options list is rebuilt each time it is shown again.
            createOptionsList();
            display.setCurrent(optionsList);
        }

        // The password and invite forms go back to options. The catch-all excludes them for that
        // reason.
        if (c == backCommand && (d == passwordForm || d == inviteForm)) {
            createOptionsList();
            display.setCurrent(optionsList);
        }


        //////// ACTIONS

        if (c == backCommand && d == actionsList) {
            // From the actions list, BACK returns to the message being written, with its contents
            // kept.
            display.setCurrent(writeForm);
        }

        /// TO
        if (c == backCommand && d == toForm) {
            // From the To form, BACK returns to a newly built actions list.
            createActionsList();
            display.setCurrent(actionsList);
        }

        ///EMAIL 
        if (c == backCommand && d == emailForm) {
            display.setCurrent(writeForm);
        }

        ////// BACK FROM CONTACTSLIST
        if (c == backCommand && d == recipientStore.contactList) {
            // Returns to the form the picker was opened from, chosen by recipientMode, with a new
            // empty field in place of the old one.
            if (recipientMode == 1) {
                toNumberField = new TextField("Number: ", "", 20, TextField.PHONENUMBER);
                toForm.set(0, toNumberField);
                display.setCurrent(toForm);
            } else if (recipientMode == 2) {
                fromNumberField = new TextField("Number: ", "", 20, TextField.PHONENUMBER);
                fromForm.set(0, fromNumberField);
                display.setCurrent(fromForm);
            } else if (recipientMode == 3) {
                checkNumberField = new TextField("Number: ", "", 20, TextField.PHONENUMBER);
                checkForm.set(0, checkNumberField);
                display.setCurrent(checkForm);
            } else if (recipientMode == 4) {
                emailField = new TextField("Email: ", "", 50, TextField.EMAILADDR);
                emailForm.set(1, emailField);
                display.setCurrent(emailForm);
            }
        }

        //// CALL CONTACTSLIST
        if (c == contactsListCommand) {
            // Opens the picker. What an OK there fills in depends on recipientMode.
            display.setCurrent(recipientStore.contactList);
        }

        //////// CALL ACTIONS
        if (c == actionsCommand) {
            // A new actions list is built each time, so its selection starts at the top.
            createActionsList();
            display.setCurrent(actionsList);
            actionsList.setCommandListener(this);
        }

        ///////// SEND
        if (c == sendCommand2) {
            // An empty number is refused. The text sent is messageBuffer, where smileys appear as
            // their *NN* codes.
            recipientNumber = toNumberField.getString();
            if (recipientNumber.length() == 0) {
                showAlert(toForm, "Error", "Sorry, the number is empty...", errorIcon);
            } else {
                loadingScreen.setMessage("Sending...");
                display.setCurrent(loadingScreen);
                recipientNumber = toNumberField.getString();
                messageText = messageBuffer;
                HttpWorker.queryPart1 = "fromn=" + myNumber;
                HttpWorker.queryPart2 = "&ton=" + recipientNumber;
                HttpWorker.queryPart3 = "&text=" + messageText;
                HttpWorker.queryPart4 = "&pass=" + myPassword;
                HttpWorker.queryPart5 = "";
                HttpWorker.queryPart6 = "";
                HttpWorker.queryPart7 = "";
                HttpWorker.baseUrl = sendUrl;
                HttpWorker.method = "POST";
                networkThread.wakeUp();
            }
        }

        ////////////SEND MAIL 
        if (c == emailItCommand) {
            // The email body is emailBuffer, where each smiley is four spaces.
            recipientEmail = emailField.getString();
            if (recipientEmail.length() == 0) {
                showAlert(emailForm, "Error", "Sorry, the email is empty....", errorIcon);
            } else {
                loadingScreen.setMessage("Sending...");
                display.setCurrent(loadingScreen);
                recipientEmail = emailField.getString();
                messageText = emailBuffer;
                HttpWorker.queryPart1 = "fromn=" + myNumber;
                HttpWorker.queryPart2 = "&email=" + recipientEmail;
                HttpWorker.queryPart3 = "&text=" + messageText;
                HttpWorker.queryPart4 = "&pass=" + myPassword;
                HttpWorker.queryPart5 = "";
                HttpWorker.queryPart6 = "";
                HttpWorker.queryPart7 = "";
                HttpWorker.baseUrl = sendMailUrl;
                HttpWorker.method = "POST";
                networkThread.wakeUp();
            }
        }

        ////////// RECEIVE 
        if (c == receiveCommand) {
            // Here the other party's number goes in fromn and the user's own number in ton, the
            // reverse of send and check.
            recipientNumber = fromNumberField.getString();
            if (recipientNumber.length() == 0) {
                showAlert(fromForm, "Error", "Sorry, the number is empty...", errorIcon);
            } else {
                loadingScreen.setMessage("Receiving...");
                display.setCurrent(loadingScreen);
                recipientNumber = fromNumberField.getString();
                messageText = messageBuffer;
                HttpWorker.queryPart1 = "?fromn=" + recipientNumber;
                HttpWorker.queryPart2 = "&ton=" + myNumber;
                HttpWorker.queryPart3 = "&pass=" + myPassword;
                HttpWorker.queryPart4 = "";
                HttpWorker.queryPart5 = "";
                HttpWorker.queryPart6 = "";
                HttpWorker.queryPart7 = "";
                HttpWorker.baseUrl = receiveUrl;
                HttpWorker.method = "GET";
                networkThread.wakeUp();
            }
        }

        //////////// CHECK
        if (c == checkCommand) {
            recipientNumber = checkNumberField.getString();
            if (recipientNumber.length() == 0) {
                showAlert(checkForm, "Error", "Sorry, the number is empty...", errorIcon);
            } else {
                loadingScreen.setMessage("Checking...");
                display.setCurrent(loadingScreen);
                recipientNumber = checkNumberField.getString();
                HttpWorker.queryPart1 = "?fromn=" + myNumber;
                HttpWorker.queryPart2 = "&ton=" + recipientNumber;
                HttpWorker.queryPart3 = "&pass=" + myPassword;
                HttpWorker.queryPart4 = "";
                HttpWorker.queryPart5 = "";
                HttpWorker.queryPart6 = "";
                HttpWorker.queryPart7 = "";
                HttpWorker.baseUrl = checkUrl;
                HttpWorker.method = "GET";
                networkThread.wakeUp();
            }
        }

        ////////////// SAVE
        if (c == saveReceivedCommand) {
            // The record is three writeUTF strings: a timestamp shaped "[year:MM:DD] [HH:MM]", the
            // sender's number and the message text. The inbox view handler below reads them back
            // in that order.
            storageFull = false;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream outputDataStream = new DataOutputStream(outputStream);

            Calendar calendar = Calendar.getInstance();
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            // Calendar.MONTH counts from 0, hence the +1.
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String day = String.valueOf(calendar.get(Calendar.DATE));
            String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            String minute = String.valueOf(calendar.get(Calendar.MINUTE));

            // One-digit month, day, hour and minute values get a leading zero. A minute value of 7
            // becomes "07", so every field after the year has two digits.
            if (calendar.get(Calendar.MONTH) + 1 < 10) {
                month = "0".concat(month);
                System.out.println("MONTH :" + month);
            }
            if (calendar.get(Calendar.DATE) < 10) {
                day = "0".concat(day);
            }
            if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                hour = "0".concat(hour);
            }
            if (calendar.get(Calendar.MINUTE) < 10) {
                minute = "0".concat(minute);
                System.out.println("Minuta :" + minute);
            }

            String dateString = "[" + year + ":" + month + ":" + day + "]"
                    + " [" + hour + ":" + minute + "]";

            try {
                outputDataStream.writeUTF(dateString);
                outputDataStream.writeUTF(recipientNumber);
                outputDataStream.writeUTF(receivedText);
                // outputStream.size() is the length of the array just taken, so the whole buffer
                // is stored as one record.
                archiveStore.inboxStore.addRecord(outputStream.toByteArray(), 0, outputStream.size());

            } catch (IOException e) {
            } catch (RecordStoreFullException rsf) {
                // A full store shows the FULL alert over the main menu. Other IO and store errors
                // are dropped, and the inbox is still shown.
                storageFull = true;
                display = Display.getDisplay(this);
                showAlert(mainList, "FULL", "Sorry the phone memory is full, please empty some records...", errorIcon);
            } catch (RecordStoreException e) {
            }

            // Only when the write did not fill the store does the refreshed inbox appear.
            if (!storageFull) {
                archiveStore.loadFolders();
                archiveStore.inboxList.setCommandListener(this);
                display.setCurrent(archiveStore.inboxList);
            }
        }


        ////////////// SAVE SENT
        if (c == saveSentCommand) {
            // Uses the same record layout as the inbox save, holding recipientNumber and the
            // messageText of the last send.
            storageFull = false;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream outputDataStream = new DataOutputStream(outputStream);

            Calendar calendar = Calendar.getInstance();
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String day = String.valueOf(calendar.get(Calendar.DATE));
            String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            String minute = String.valueOf(calendar.get(Calendar.MINUTE));

            if (calendar.get(Calendar.MONTH) + 1 < 10) {
                month = "0".concat(month);
                System.out.println("MONTH :" + month);
            }
            if (calendar.get(Calendar.DATE) < 10) {
                day = "0".concat(day);
            }
            if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                hour = "0".concat(hour);
            }
            if (calendar.get(Calendar.MINUTE) < 10) {
                minute = "0".concat(minute);
                System.out.println("Minuta :" + minute);
            }

            String dateString = "[" + year + ":" + month + ":" + day + "]"
                    + " [" + hour + ":" + minute + "]";

            try {
                outputDataStream.writeUTF(dateString);
                outputDataStream.writeUTF(recipientNumber);
                outputDataStream.writeUTF(messageText);
                archiveStore.outboxStore.addRecord(outputStream.toByteArray(), 0, outputStream.size());

            } catch (IOException e) {
            } catch (RecordStoreFullException rsf) {
                storageFull = true;
                display = Display.getDisplay(this);
                showAlert(mainList, "FULL", "Sorry the phone memory is full, please empty some records...", errorIcon);
            } catch (RecordStoreException e) {
            }

            if (!storageFull) {
                archiveStore.loadFolders();
                archiveStore.outboxList.setCommandListener(this);
                display.setCurrent(archiveStore.outboxList);
            }
        }

        ///// INSERT 
        if (c == insertCommand) {
            // Refuses a piece that would take totalChars past maxChars. With 2498 typed and 3
            // more, 2501 > 2500 gives the warning, and nothing is appended or counted.
            String insert = messageField.getString();
            messageLength = insert.length();

            if ((totalChars + messageLength) > maxChars) {
                String charsTyped = String.valueOf(totalChars + messageLength);
                String charsMax = String.valueOf(maxChars);
                showAlert(writeForm, "Warning", "You have beated up the maximum allowed, you have typed :  " + charsTyped + " characters, the maximum is "
                        + charsMax + ", please type a shorter message.", errorIcon);
            } else {
                totalChars += messageLength;
                // Written before the append, so the length of the item about to land at index n is
                // kept in charCounts[n-1]. Delete-last reads the same slot back.
                charCounts[writeForm.size() - 1] = messageLength;
                writeForm.append(insert);
                messageField = new TextField("", "", maxChars, TextField.ANY);
                StringItem text = new StringItem(null, "MESSAGE:");
                // Item 0 is replaced with a plain "MESSAGE:" StringItem after each addition, as
                // appendSmile also does.
                writeForm.set(0, text);
                display.setCurrent(writeForm);

                // Both buffers get the same text, so they stay the same length as the pieces
                // counted in charCounts.
                messageBuffer = messageBuffer + insert;
                emailBuffer = emailBuffer + insert;
            }
        }

        ///////// ACTIONS LIST 
        if (c == okActionsCommand) {
            if (d == actionsList) {
                // Positions match createActionsList: 0 add text, 1 add smiley, 2 delete last, 3
                // clear all, 4 send, 5 email.
                switch (actionsList.getSelectedIndex()) {
                    case 0:
                        createInsertForm();
                        display.setCurrent(insertForm);
                        break;
                    case 1:
                        String smiles[] = new String[]{
                            "Smile",
                            "Sad",
                            "Wink",
                            "Grin",
                            "Kiss",
                            "Blush",
                            "Tongue",
                            "Scared",
                            "Cool",
                            "Angry",
                            "Cry",
                            "Erm",
                            "Gasp",
                            "Money",
                            "Angel",
                            "Wub"
                        };
                        // A new smiley list is built each time, sharing the smileIcons images, and
                        // gets this listener after it is shown.
                        smilesList = new List("Smiles", List.IMPLICIT, smiles, smileIcons);
                        smilesList.addCommand(backSmilesCommand);
                        smilesList.addCommand(okCommand);
                        display.setCurrent(smilesList);
                        smilesList.setCommandListener(this);
                        break;
                    case 2:
                        messageField = new TextField("", "", maxChars, TextField.ANY);
                        // Item 0 is the header, so an itemIndex of 0 means there is nothing to
                        // delete. For example, with the header plus one 5-character piece, size is
                        // 2. Item 1 is deleted, size becomes 1, and charCounts[0] (the 5 stored at
                        // insert time) is cut from both buffers and from totalChars.
                        int itemIndex = writeForm.size() - 1;
                        StringItem text = new StringItem(null, "MESSAGE:");
                        writeForm.set(0, text);
                        if (itemIndex > 0) {
                            writeForm.delete(itemIndex);
                            messageBuffer = messageBuffer.substring(0, (messageBuffer.length() - charCounts[writeForm.size() - 1]));
                            emailBuffer = emailBuffer.substring(0, (emailBuffer.length() - charCounts[writeForm.size() - 1]));
                            totalChars = totalChars - charCounts[writeForm.size() - 1];
                        }
                        display.setCurrent(writeForm);
                        writeForm.setCommandListener(this);
                        break;
                    case 3:
                        // Clear all starts a new write form and zeroes both buffers and the
                        // running count.
                        createWriteForm();
                        display.setCurrent(writeForm);
                        messageBuffer = "";
                        emailBuffer = "";
                        totalChars = 0;
                        break;
                    case 4:
                        // The To form opens only for a non-empty message. recipientMode 1 makes
                        // the contact picker fill in a phone number.
                        if (messageBuffer.length() == 0) {
                            showAlert(writeForm, "Error", "Sorry, the message is empty !!!", errorIcon);
                        } else {
                            recipientMode = 1;
                            toNumberField = new TextField("Number: ", "", 20, TextField.PHONENUMBER);
                            toForm.set(0, toNumberField);
                            display.setCurrent(toForm);
                        }
                        break;

                    case 5:
                        // recipientMode 4 makes the picker fill in the contact's email, in item 1
                        // of emailForm.
                        if (emailBuffer.length() == 0) {
                            showAlert(writeForm, "Error", "Sorry, the message is empty...", errorIcon);
                        } else {
                            recipientMode = 4;
                            emailField = new TextField("Email: ", "", 50, TextField.EMAILADDR);
                            emailForm.set(1, emailField);
                            display.setCurrent(emailForm);
                        }
                        break;
                }
            }
        }

        // Both the smiley list and the insert form return to the write form with nothing added.
        if (c == backSmilesCommand || c == backAltCommand) {
            display.setCurrent(writeForm);
        }

        if (c == okCommand) {
            if (d == smilesList) {
                // Each smiley counts as four characters, the length of its *NN* code, and goes
                // through the same limit check and charCounts bookkeeping as typed text.
                messageLength = 4;
                if ((totalChars + messageLength) > maxChars) {
                    String charsTyped = String.valueOf(totalChars + messageLength);
                    String charsMax = String.valueOf(maxChars);
                    showAlert(writeForm, "Warning", "You have beated up the maximum allowed, you have typed :  " + charsTyped + " characters, the maximum is "
                            + charsMax + ", please type a shorter message...", errorIcon);
                } else {
                    totalChars += 4;
                    charCounts[writeForm.size() - 1] = messageLength;
                    int selectedIndex = -1;
                    // Every index from 0 to 15 calls appendSmile with that same index.
                    switch (selectedIndex = smilesList.getSelectedIndex()) {
                        case 0:
                            appendSmile(selectedIndex);
                            break;
                        case 1:
                            appendSmile(selectedIndex);
                            break;
                        case 2:
                            appendSmile(selectedIndex);
                            break;
                        case 3:
                            appendSmile(selectedIndex);
                            break;
                        case 4:
                            appendSmile(selectedIndex);
                            break;
                        case 5:
                            appendSmile(selectedIndex);
                            break;
                        case 6:
                            appendSmile(selectedIndex);
                            break;
                        case 7:
                            appendSmile(selectedIndex);
                            break;
                        case 8:
                            appendSmile(selectedIndex);
                            break;
                        case 9:
                            appendSmile(selectedIndex);
                            break;
                        case 10:
                            appendSmile(selectedIndex);
                            break;
                        case 11:
                            appendSmile(selectedIndex);
                            break;
                        case 12:
                            appendSmile(selectedIndex);
                            break;
                        case 13:
                            appendSmile(selectedIndex);
                            break;
                        case 14:
                            appendSmile(selectedIndex);
                            break;
                        case 15:
                            appendSmile(selectedIndex);
                            break;
                    }
                }
            }
        }

        ///////////////// OTHERS

        if (c == backCommand
                && d != actionsList
                && d != toForm
                && d != recipientStore.contactList
                && d != archiveStore.inboxList
                && d != archiveStore.outboxList
                && d != passwordForm
                && d != inviteForm
                && d != contactForm
                && d != viewForm
                && d != emailForm) {
            // Catch-all BACK: screens without their own back block, such as the receive, check,
            // TOS, archive and options screens, return to the main menu. The excluded screens are
            // handled by the blocks above and below.
            display.setCurrent(mainList);
        }

        // Declining to archive after a send returns to the main menu.
        if (c == noCommand) {
            display.setCurrent(mainList);
        }

        if (c == cancelCommand) {
            // Cancel on the loading screen rebuilds the main menu, whose labels lack the numbers
            // used in initScreens, shows it, and then asks the worker to close its connection.
            String[] menu = new String[]{"Write",
                "Receive",
                "Check Status",
                "Contacts List",
                "Archive",
                "Options",
                "TOS",
                "About"};
            Image icons[] = new Image[]{
                menuWriteIcon,
                menuReceiveIcon,
                menuCheckIcon,
                menuContactsIcon,
                menuArchiveIcon,
                menuOptionsIcon,
                menuTosIcon,
                menuAboutIcon

            };
            mainList = new List("BuzzMe", Choice.IMPLICIT, menu, icons);
            mainList.addCommand(exitCommand);
            mainList.addCommand(okCommand);
            mainList.setCommandListener(this);
            display.setCurrent(mainList);
            networkThread.closeConnection();
        }

        if (c == exitCommand) {
            // Leaves through destroyApp, which ends the MIDlet.
            destroyApp(false);
            notifyDestroyed();
        }

        if (c == contactStore.addCommand && d == contactStore.contactList) {
            // A fresh contact form is built so that no earlier input remains.
            createContactForm();
            display = Display.getDisplay(this);
            display.setCurrent(contactForm);
        }

        if (c == contactStore.deleteCommand && contactStore.recordCount > 0 && d == contactStore.contactList) {
            // Runs only when the book has contacts. The list position maps through
            // AddressBook.recordIds to the record id. Afterwards the book reloads, and the
            // recipient picker is rebuilt to match.
            int selectedIndex = contactStore.contactList.getSelectedIndex();
            selectedIndex = AddressBook.recordIds[selectedIndex];
            try {
                contactStore.recordStore.deleteRecord(selectedIndex);

            } catch (RecordStoreException e) {
            }
            contactStore.loadContacts();
            contactStore.contactList.setCommandListener(this);
            display.setCurrent(contactStore.contactList);
            resetRecipients();
        }

        if (c == contactStore.editCommand && contactStore.recordCount > 0 && d == contactStore.contactList) {
            // Opens the contact in editable fields on viewForm. The record id is kept in
            // selectedContactIndex for saveEditCommand, which overwrites that record.
            int selectedIndex = -1;
            try {
                selectedIndex = contactStore.contactList.getSelectedIndex();
                selectedIndex = AddressBook.recordIds[selectedIndex];
                selectedContactIndex = selectedIndex;

                byte[] byteArray = contactStore.recordStore.getRecord(selectedIndex);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
                DataInputStream inputDataStream = new DataInputStream(inputStream);
                // A contact record holds name, number and email as three writeUTF strings, the
                // layout saveContactCommand writes.
                String fullName = inputDataStream.readUTF();
                String number = inputDataStream.readUTF();
                String email = inputDataStream.readUTF();

                viewForm = new Form(fullName);
                editNameField = new TextField("Name: ", fullName, 50, TextField.ANY);
                editNumberField = new TextField("Number: ", number, 20, TextField.PHONENUMBER);
                editEmailField = new TextField("Email: ", email, 50, TextField.EMAILADDR);
                viewForm.append(editNameField);
                viewForm.append(editNumberField);
                viewForm.append(editEmailField);
                viewForm.addCommand(backCommand);
                viewForm.addCommand(saveEditCommand);
                viewForm.setCommandListener(this);

                display = Display.getDisplay(this);
                display.setCurrent(viewForm);

            } catch (RecordStoreException e) {
            } catch (IOException e) {
            }
        }

        if (c == contactStore.viewCommand && d == contactStore.contactList) {
            // Read-only view of the same three strings, each shown after its icon and titled with
            // the name.
            int selectedIndex = -1;
            try {
                selectedIndex = contactStore.contactList.getSelectedIndex();
                selectedIndex = AddressBook.recordIds[selectedIndex];

                byte[] byteArray = contactStore.recordStore.getRecord(selectedIndex);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
                DataInputStream inputDataStream = new DataInputStream(inputStream);
                String fullName = inputDataStream.readUTF();

                viewForm = new Form(fullName);
                viewForm.append(flapIcon);
                viewForm.append(fullName + "\n");
                viewForm.append(telIcon);
                viewForm.append(inputDataStream.readUTF() + "\n");
                viewForm.append(emailIcon);
                viewForm.append(inputDataStream.readUTF() + "\n");
                viewForm.addCommand(backCommand);
                viewForm.setCommandListener(this);
                display.setCurrent(viewForm);

            } catch (RecordStoreException e) {
            } catch (IOException e) {
            }
        }
        // from contactlist
        if (c == recipientStore.okCommand && recipientStore.recordCount > 0 && d == recipientStore.contactList) {
            // The name is read and skipped. The number or email fills the field of the form chosen
            // by recipientMode, and fromContactFlag records that the recipient came from the book.
            int selectedIndex = -1;
            try {
                selectedIndex = recipientStore.contactList.getSelectedIndex();
                selectedIndex = AddressBook.recordIds[selectedIndex];

                byte[] byteArray = recipientStore.recordStore.getRecord(selectedIndex);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
                DataInputStream inputDataStream = new DataInputStream(inputStream);
                inputDataStream.readUTF();
                savedNumber = inputDataStream.readUTF();
                savedEmail = inputDataStream.readUTF();
                fromContactFlag = true;
                if (recipientMode == 1) {
                    toNumberField = new TextField("Number: ", savedNumber, 20, TextField.PHONENUMBER);
                    toForm.set(0, toNumberField);
                    display.setCurrent(toForm);
                } else if (recipientMode == 2) {
                    fromNumberField = new TextField("Number: ", savedNumber, 20, TextField.PHONENUMBER);
                    fromForm.set(0, fromNumberField);
                    display.setCurrent(fromForm);
                } else if (recipientMode == 3) {
                    checkNumberField = new TextField("Number: ", savedNumber, 20, TextField.PHONENUMBER);
                    checkForm.set(0, checkNumberField);
                    display.setCurrent(checkForm);
                } else if (recipientMode == 4) {
                    emailField = new TextField("Email: ", savedEmail, 50, TextField.EMAILADDR);
                    emailForm.set(1, emailField);
                    display.setCurrent(emailForm);
                }
            } catch (RecordStoreException e) {
            } catch (IOException e) {
            }
        }



        if (c == saveContactCommand && d == contactForm) {
            String name = contactNameField.getString();
            String number = contactNumberField.getString();
            String email = contactEmailField.getString();
            // Refused only when all three fields are empty; any one filled field is enough to
            // save.
            if ((name.length() == 0) && (number.length() == 0) && (email.length() == 0)) {
                showAlert(contactForm, "Error", "The fields are empty...", errorIcon);
            } else {
                storageFull = false;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                DataOutputStream outputDataStream = new DataOutputStream(outputStream);
                try {
                    outputDataStream.writeUTF(name);
                    outputDataStream.writeUTF(number);
                    outputDataStream.writeUTF(email);
                    contactStore.recordStore.addRecord(outputStream.toByteArray(), 0, outputStream.size());
                } catch (IOException e) {
                } catch (RecordStoreFullException rsf) {
                    storageFull = true;
                    display = Display.getDisplay(this);
                    showAlert(mainList, "FULL", "Sorry the phone memory is full, please empty some records...", errorIcon);
                } catch (RecordStoreException e) {
                }

                if (!storageFull) {
                    // Reloading the book and rebuilding the picker keeps both lists in step with
                    // the new record.
                    contactStore.loadContacts();
                    contactStore.contactList.setCommandListener(this);
                    display.setCurrent(contactStore.contactList);
                    resetRecipients();
                }
            }
        }

        if (c == saveEditCommand) {
            String newName = editNameField.getString();
            String newNumber = editNumberField.getString();
            String newEmail = editEmailField.getString();
            // Uses the same all-empty rule as a new contact.
            if ((newName.length() == 0) && (newNumber.length() == 0) && (newEmail.length() == 0)) {
                showAlert(viewForm, "Error", "The fields are empty...", errorIcon);
            } else {
                storageFull = false;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                DataOutputStream outputDataStream = new DataOutputStream(outputStream);
                try {
                    outputDataStream.writeUTF(newName);
                    outputDataStream.writeUTF(newNumber);
                    outputDataStream.writeUTF(newEmail);
                    // setRecord replaces the record whose id was saved when editing began.
                    contactStore.recordStore.setRecord(selectedContactIndex, outputStream.toByteArray(), 0, outputStream.size());
                } catch (IOException e) {
                } catch (RecordStoreFullException rsf) {
                    storageFull = true;
                    display = Display.getDisplay(this);
                    showAlert(mainList, "FULL", "Sorry the phone memory is full, please empty some records...", errorIcon);
                } catch (RecordStoreException e) {
                }
                if (!storageFull) {
                    contactStore.loadContacts();
                    contactStore.contactList.setCommandListener(this);
                    display.setCurrent(contactStore.contactList);
                    resetRecipients();
                }
            }
        }

        if (c == backCommand && (d == contactForm || d == viewForm)) {
            // viewForm is shared, so the flags set by the archive view handlers decide the target.
            // With neither set, the contact list is shown. Each flag is cleared on the way back,
            // so a later contact view returns to the contacts.
            if (!viewedFromArchive && !viewedFromSent) {
                contactStore.loadContacts();
                contactStore.contactList.setCommandListener(this);
                display = Display.getDisplay(this);
                display.setCurrent(contactStore.contactList);
            } else if (viewedFromArchive) {
                viewedFromArchive = false;
                archiveStore.loadFolders();
                archiveStore.inboxList.setCommandListener(this);
                display = Display.getDisplay(this);
                display.setCurrent(archiveStore.inboxList);
            } else if (viewedFromSent) {
                viewedFromSent = false;
                archiveStore.loadFolders();
                archiveStore.outboxList.setCommandListener(this);
                display = Display.getDisplay(this);
                display.setCurrent(archiveStore.outboxList);
            }
        }
        if (c == contactStore.backCommand && d == contactStore.contactList) {
            // The contact book's own BACK leads to the main menu.
            display.setCurrent(mainList);
        }

        if (c == archiveStore.backCommand && (d == archiveStore.inboxList || d == archiveStore.outboxList)) {
            // Back from either folder rebuilds the Archive list and shows it.
            archiveList.setCommandListener(this);
            createArchiveList();
            display.setCurrent(archiveList);

        }

        //// INBOX
        if ((c == archiveStore.inboxDeleteCommand) && archiveStore.inboxCount > 0 && d == archiveStore.inboxList) {
            // The selected position maps through MailboxScreen.inboxIds to the record id. After
            // the delete, both folders reload so the list and id map agree again.
            int selectedIndex = MailboxScreen.inboxIds[archiveStore.inboxList.getSelectedIndex()];
            try {
                archiveStore.inboxStore.deleteRecord(selectedIndex);
            } catch (RecordStoreException e) {
            }
            archiveStore.loadFolders();
            archiveStore.inboxList.setCommandListener(this);
            display.setCurrent(archiveStore.inboxList);
        }

        //// OUTBOX
        if ((c == archiveStore.outboxDeleteCommand) && archiveStore.outboxCount > 0 && d == archiveStore.outboxList) {
            // Outbox counterpart of the inbox delete, mapping through MailboxScreen.outboxIds.
            int selectedIndex = MailboxScreen.outboxIds[archiveStore.outboxList.getSelectedIndex()];
            try {
                archiveStore.outboxStore.deleteRecord(selectedIndex);
            } catch (RecordStoreException e) {
            }
            archiveStore.loadFolders();
            archiveStore.outboxList.setCommandListener(this);
            display.setCurrent(archiveStore.outboxList);
        }

        if (c == archiveStore.viewCommand && d == archiveStore.inboxList) {
            int selectedIndex = -1;
            try {
                // Builds the message view from the stored text, with smileys as images and titled
                // with the stored number, and appends the stored timestamp. viewedFromArchive
                // makes BACK return to the inbox.
                selectedIndex = MailboxScreen.inboxIds[archiveStore.inboxList.getSelectedIndex()];
                byte[] byteArray = archiveStore.inboxStore.getRecord(selectedIndex);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
                DataInputStream inputDataStream = new DataInputStream(inputStream);
                String date = inputDataStream.readUTF();
                String number = inputDataStream.readUTF();
                String text = inputDataStream.readUTF();
                viewForm = buildMessageForm(text, number);
                viewForm.append("  RECEIVED AT : \n");
                viewForm.append(date + "\n");
                viewForm.addCommand(backCommand);
                viewForm.setCommandListener(this);
                viewedFromArchive = true;
                display.setCurrent(viewForm);

            } catch (RecordStoreException e) {
            } catch (IOException e) {
            }
        }

        if (c == archiveStore.inboxDeleteCommand && archiveStore.inboxCount > 0 && d == archiveStore.outboxList) {
            // Handles inboxDeleteCommand when it comes from the outbox list: the selected outbox
            // record is deleted, and the outbox list is shown after the folders reload.
            int selectedIndex = MailboxScreen.outboxIds[archiveStore.outboxList.getSelectedIndex()];
            try {
                archiveStore.outboxStore.deleteRecord(selectedIndex);
            } catch (RecordStoreException e) {
            }
            archiveStore.loadFolders();
            archiveStore.inboxList.setCommandListener(this);
            display.setCurrent(archiveStore.outboxList);
        }


        if (c == archiveStore.viewCommand && d == archiveStore.outboxList) {
            int selectedIndex = -1;
            try {
                // Outbox view: same record layout as the inbox. viewedFromSent makes BACK return
                // to the outbox.
                selectedIndex = MailboxScreen.outboxIds[archiveStore.outboxList.getSelectedIndex()];
                byte[] byteArray = archiveStore.outboxStore.getRecord(selectedIndex);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
                DataInputStream inputDataStream = new DataInputStream(inputStream);
                String date = inputDataStream.readUTF();
                String number = inputDataStream.readUTF();
                String text = inputDataStream.readUTF();
                viewForm = buildMessageForm(text, number);
                viewForm.append("\nSent at: \n");
                viewForm.append(date + "\n");
                viewForm.addCommand(backCommand);
                viewForm.setCommandListener(this);
                viewedFromSent = true;
                display.setCurrent(viewForm);
            } catch (RecordStoreException e) {
            } catch (IOException e) {
            }
        }



    }

    /**
     * Splits text at smiley codes. The first pass marks each position where a four-character code
     * from smileCodes starts. The second appends the plain text between codes and the matching
     * image for each mark. For example, "hi*01*yo" marks index 2 (code *01*, image 1) and yields
     * "hi", that image, then "yo".
     */
    private Form buildMessageForm(String text, String title) {
        Form viewForm = new Form(title);
        char charArray[] = text.toCharArray();
        int smileIndex[] = new int[text.length()];
        String token = "";
        String extractLeft = "";
        String extractRight = "";

        for (int i = 0; i < text.length(); i++) {
            smileIndex[i] = -1;
            // The bound i < length-3 ensures the three following characters exist, so a '*' near
            // the end stays plain text.
            if (charArray[i] == '*' && i < (text.length() - 3)) {
                token = String.valueOf(charArray[i]);
                token = token.concat(String.valueOf(charArray[i + 1]));
                token = token.concat(String.valueOf(charArray[i + 2]));
                token = token.concat(String.valueOf(charArray[i + 3]));
                boolean hit = false;
                // All 16 codes are compared. The codes are distinct, so at most one matches.
                for (int j = 0; j < 16; j++) {
                    if (token.compareTo(smileCodes[j]) == 0) {
                        smileIndex[i] = j;
                        hit = true;
                    }
                }
                if (!hit) {
                    smileIndex[i] = -1;
                }
            }
        }

        int lastIndex = 0;
        for (int i2 = 0; i2 < text.length(); i2++) {
            if (smileIndex[i2] > -1) {
                extractLeft = text.substring(lastIndex, i2);
                // Moving lastIndex past the four code characters keeps them from being shown as
                // text.
                lastIndex = i2 + 4;
                viewForm.append(extractLeft);
                viewForm.append(smileImages[smileIndex[i2]]);
            }
        }

        // Whatever follows the last code, or the whole text when there is none, becomes the final
        // item.
        extractRight = text.substring(lastIndex, text.length());
        viewForm.append(extractRight);

        // Each view gets BACK and this listener. Callers add their own commands and trailing
        // items.
        viewForm.addCommand(backCommand);
        viewForm.setCommandListener(this);
        return viewForm;
    }

    /**
     * Adds the image to the write form and the *NN* code to messageBuffer, while emailBuffer gets
     * four spaces. This keeps both buffers in line with the four characters the caller counted.
     */
    public final void appendSmile(int index) {
        writeForm.append(smileImages[index]);
        messageField = new TextField("", "", maxChars, TextField.ANY);
        StringItem text = new StringItem(null, "MESSAGE:");
        writeForm.set(0, text);
        display.setCurrent(writeForm);
        messageBuffer = messageBuffer + smileCodes[index];
        emailBuffer = emailBuffer + "    ";
    }

    /**
     * Rebuilds the recipient picker from scratch so it reflects the current contacts. The
     * management commands are removed and the shared BACK is added. OK is added only when at least
     * one contact exists, so an empty book offers no selection.
     */
    public final void resetRecipients() {
        recipientStore = new AddressBook();
        recipientStore.contactList.removeCommand(recipientStore.deleteCommand);
        recipientStore.contactList.removeCommand(recipientStore.editCommand);
        recipientStore.contactList.removeCommand(recipientStore.addCommand);
        recipientStore.contactList.removeCommand(recipientStore.viewCommand);
        recipientStore.contactList.removeCommand(recipientStore.backCommand);
        recipientStore.contactList.addCommand(backCommand);
        if (recipientStore.recordCount > 0) {
            recipientStore.contactList.addCommand(recipientStore.okCommand);
        }
        recipientStore.contactList.setCommandListener(this);
    }

    ////// CREATE FORMS
    public final void createRegisterForm() {
        // REGISTER reads both fields by reference, and EXIT lets the user leave before
        // registering.
        registerForm = new Form("Register:");
        registerNumberField = new TextField("Your Number: ", "", 20, TextField.PHONENUMBER);
        registerPasswordField = new TextField("Your password: ", "", 10, TextField.ANY);
        registerForm.append(registerNumberField);
        registerForm.append(registerPasswordField);
        registerForm.addCommand(exitCommand);
        registerForm.addCommand(registerCommand);
        registerForm.setCommandListener(this);
    }

    public final void createToForm() {
        // Item 0 must stay the number field, because handlers replace it with set(0, ...).
        toForm = new Form("To");
        toNumberField = new TextField("Number: ", "", 20, TextField.PHONENUMBER);
        toForm.append(toNumberField);
        toForm.append(ratIcon);
        toForm.addCommand(contactsListCommand);
        toForm.addCommand(backCommand);
        toForm.addCommand(sendCommand2);
        toForm.setCommandListener(this);
    }

    public final void createEmailForm() {
        // The email field is item 1, after the icon, and handlers replace it with set(1, ...).
        emailForm = new Form("To");
        emailField = new TextField("Email: ", "", 50, TextField.EMAILADDR);
        emailForm.append(emailIcon);
        emailForm.append(emailField);
        emailForm.addCommand(contactsListCommand);
        emailForm.addCommand(backCommand);
        emailForm.addCommand(emailItCommand);
        emailForm.setCommandListener(this);
    }

    public final void createInviteForm() {
        // Each address field follows its own icon. The five fields match the five email parameters
        // of the invite request.
        inviteForm = new Form("Invite");
        inviteEmailField1 = new TextField("Email 1: ", "", 50, TextField.EMAILADDR);
        inviteEmailField2 = new TextField("Email 2: ", "", 50, TextField.EMAILADDR);
        inviteEmailField3 = new TextField("Email 3: ", "", 50, TextField.EMAILADDR);
        inviteEmailField4 = new TextField("Email 4: ", "", 50, TextField.EMAILADDR);
        inviteEmailField5 = new TextField("Email 5: ", "", 50, TextField.EMAILADDR);
        inviteForm.append(emailIcon);
        inviteForm.append(inviteEmailField1);
        inviteForm.append(emailIcon);
        inviteForm.append(inviteEmailField2);
        inviteForm.append(emailIcon);
        inviteForm.append(inviteEmailField3);
        inviteForm.append(emailIcon);
        inviteForm.append(inviteEmailField4);
        inviteForm.append(emailIcon);
        inviteForm.append(inviteEmailField5);
        inviteForm.addCommand(backCommand);
        inviteForm.addCommand(inviteCommand);
        inviteForm.setCommandListener(this);
    }


    public final void createFromForm() {
        // Item 0 is the number field, which handlers replace with set(0, ...).
        fromForm = new Form("From");
        fromNumberField = new TextField("Number: ", "", 20, TextField.PHONENUMBER);
        fromForm.append(fromNumberField);
        fromForm.append(ratIcon);
        fromForm.addCommand(contactsListCommand);
        fromForm.addCommand(backCommand);
        fromForm.addCommand(receiveCommand);
        fromForm.setCommandListener(this);
    }

    public final void createCheckForm() {
        // Same layout as the From form: item 0 is the number field that handlers replace.
        checkForm = new Form("CHECK");
        checkNumberField = new TextField("Number: ", "", 20, TextField.PHONENUMBER);
        checkForm.append(checkNumberField);
        checkForm.append(ratIcon);
        checkForm.addCommand(contactsListCommand);
        checkForm.addCommand(backCommand);
        checkForm.addCommand(checkCommand);
        checkForm.setCommandListener(this);
    }

    public final void createContactForm() {
        // Item positions are fixed, because handleResponse replaces item 3 with a prefilled number
        // field.
        contactForm = new Form("CONTACT:");
        contactNameField = new TextField("Name: ", "", 50, TextField.ANY);
        contactNumberField = new TextField("Number: ", "", 20, TextField.PHONENUMBER);
        contactEmailField = new TextField("Email: ", "", 50, TextField.EMAILADDR);
        contactForm.append(flapIcon);
        contactForm.append(contactNameField);
        contactForm.append(telIcon);
        contactForm.append(contactNumberField);
        contactForm.append(emailIcon);
        contactForm.append(contactEmailField);
        contactForm.addCommand(backCommand);
        contactForm.addCommand(saveContactCommand);
        contactForm.setCommandListener(this);
    }

    public final void createArchiveList() {
        Image icons[] = new Image[]{
            menuReceiveIcon,
            sentIcon

        };
        String[] menu = new String[]{"Received",
            "Sent"};

        // Index 0 Received and index 1 Sent match the okArchiveCommand switch.
        archiveList = new List("Archive", Choice.IMPLICIT, menu, icons);
        archiveList.addCommand(okArchiveCommand);
        archiveList.addCommand(backCommand);
        archiveList.setCommandListener(this);
    }

    public final void createActionsList() {
        Image icons[] = new Image[]{
            actionTextIcon,
            flapIcon,
            actionDeleteIcon,
            actionSendIcon,
            sentIcon,
            actionEmailIcon
        };
        String[] menu = new String[]{"1.Add a Text",
            "2.Add a Smile",
            "3.Delete last",
            "4.Clear All",
            "5.Send",
            "6.Email it"};

        // The order of these entries matches the okActionsCommand switch positions.
        actionsList = new List("Actions", Choice.IMPLICIT, menu, icons);
        actionsList.addCommand(okActionsCommand);
        actionsList.addCommand(backCommand);
        actionsList.setCommandListener(this);
    }

    public final void createWriteForm() {
        // Item 0 is the "MESSAGE:" header, and every later item is one inserted piece. Delete-last
        // and charCounts indexing depend on this layout.
        writeForm = new Form("Write");
        messageField = new TextField("", "", maxChars,
                TextField.ANY);
        writeForm.append("MESSAGE:");
        writeForm.addCommand(actionsCommand);
        writeForm.addCommand(backCommand);
        writeForm.setCommandListener(this);
    }

    public final void createInsertForm() {
        // messageField is the field insertCommand reads, and it is replaced each time this form is
        // built.
        insertForm = new Form("Insert");
        messageField = new TextField("", "", maxChars,
                TextField.ANY);
        insertForm.append(messageField);
        insertForm.append(ratIcon);
        insertForm.addCommand(insertCommand);
        insertForm.addCommand(backAltCommand);
        insertForm.setCommandListener(this);
    }

    public final void createOptionsList() {
        Image icons[] = new Image[]{
            optionsInfoIcon,
            optionsPasswordIcon,
            optionsInviteIcon,
            moneyIcon

        };
        String[] menu = new String[]{"1.My Info",
            "2.Change Pass",
            "3.Invite people",
            "4.Statistics"};

        // The order matches the okOptionsCommand switch: info, password, invite, statistics.
        optionsList = new List("Options", Choice.IMPLICIT, menu, icons);
        optionsList.addCommand(okOptionsCommand);
        optionsList.addCommand(backCommand);
        optionsList.setCommandListener(this);
    }

    public final void loadImages() {
        // A missing resource stops loading at that point and leaves the remaining icon fields
        // null. The error is only printed.
        try {
            menuWriteIcon = Image.createImage("/optim/m5.png");
            menuReceiveIcon = Image.createImage("/optim/m7.png");
            menuCheckIcon = Image.createImage("/optim/m6.png");
            menuContactsIcon = Image.createImage("/optim/a1.png");
            menuArchiveIcon = Image.createImage("/optim/m9.png");
            menuOptionsIcon = Image.createImage("/optim/a2.png");
            menuTosIcon = Image.createImage("/optim/a3.png");
            menuAboutIcon = Image.createImage("/optim/m10.png");
            flapIcon = Image.createImage("/flap.png");
            telIcon = Image.createImage("/tel.png");
            emailIcon = Image.createImage("/em.png");
            ratIcon = Image.createImage("/rat.png");
            smileIcon = Image.createImage("/menu/smilex.png");
            sadIcon = Image.createImage("/menu/sadx.png");
            winkIcon = Image.createImage("/menu/winkx.png");
            grinIcon = Image.createImage("/menu/grinx.png");
            kissIcon = Image.createImage("/menu/kissx.png");
            blushIcon = Image.createImage("/menu/blushx.png");
            tongueIcon = Image.createImage("/menu/tonguex.png");
            scaredIcon = Image.createImage("/menu/scaredx.png");
            coolIcon = Image.createImage("/menu/coolx.png");
            angryIcon = Image.createImage("/menu/angryx.png");
            cryIcon = Image.createImage("/menu/cryx.png");
            ermIcon = Image.createImage("/menu/ermx.png");
            gaspIcon = Image.createImage("/menu/gaspx.png");
            moneyIcon = Image.createImage("/menu/moneyx.png");
            angelIcon = Image.createImage("/menu/angelx.png");
            wubIcon = Image.createImage("/menu/wubx.png");
            actionTextIcon = Image.createImage("/optim/m1.png");
            actionDeleteIcon = Image.createImage("/optim/m3.png");
            actionSendIcon = Image.createImage("/optim/m4.png");
            sentIcon = Image.createImage("/optim/m5.png");
            actionEmailIcon = Image.createImage("/optim/m6.png");
            optionsInfoIcon = Image.createImage("/optim/a1.png");
            optionsPasswordIcon = Image.createImage("/optim/a2.png");
            optionsInviteIcon = Image.createImage("/optim/a3.png");
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    public final void openRecordStore() {
        try {
            // Opens or creates the account store "baza" and refreshes recordCount. Every call must
            // be matched by closeRecordStore, since RMS keeps the store open until all opens are
            // closed.
            recordStore = RecordStore.openRecordStore("baza", true);
            recordCount = recordStore.getNumRecords();
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    public final void closeRecordStore() {
        try {
            // A failure is only logged, and recordStore keeps its reference.
            recordStore.closeRecordStore();
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    public final void deleteRecordStore() {
        String DB_NAME = "baza";
        // listRecordStores returns null when this suite has no stores at all, and deletion is then
        // skipped. RMS refuses to delete a store that is still open, which is why
        // needsRegistration closes it first.
        if (RecordStore.listRecordStores() != null) {
            try {
                RecordStore.deleteRecordStore(DB_NAME);
            } catch (Exception e) {
                logError(e.toString());
            }
        }
    }

    public final void initScreens() {
        // Order matters. The loading screen appears first, then the worker thread starts, and
        // images load before any form is built, because the forms append those images.
        display = Display.getDisplay(this);
        loadingScreen = new AnimationCanvas();
        loadingScreen.setMessage("Initializing...");
        display.setCurrent(loadingScreen);
        networkThread = new HttpWorker(this);
        networkThread.start();
        loadImages();
        createRegisterForm();
        createToForm();
        createEmailForm();
        createFromForm();
        createCheckForm();
        createContactForm();
        createArchiveList();
        createActionsList();
        createWriteForm();
        createOptionsList();

        String[] menu = new String[]{"1.Write",
            "2.Receive",
            "3.Check Status",
            "4.Contacts List",
            "5.Archive",
            "6.Options",
            "7.TOS",
            "8.About"};
        Image icons[] = new Image[]{
            menuWriteIcon,
            menuReceiveIcon,
            menuCheckIcon,
            menuContactsIcon,
            menuArchiveIcon,
            menuOptionsIcon,
            menuTosIcon,
            menuAboutIcon

        };
        Image iconos[] = new Image[]{
            smileIcon,
            sadIcon,
            winkIcon,
            grinIcon,
            kissIcon,
            blushIcon,
            tongueIcon,
            scaredIcon,
            coolIcon,
            angryIcon,
            cryIcon,
            ermIcon,
            gaspIcon,
            moneyIcon,
            angelIcon,
            wubIcon
        };

        // smileImages and smileIcons point at the same array.
        smileImages = iconos;
        smileIcons = iconos;
        mainList = new List("BuzzMe", Choice.IMPLICIT, menu, icons);
        mainList.addCommand(exitCommand);
        mainList.addCommand(okCommand);
        mainList.setCommandListener(this);

        String smiles[] = new String[]{
            "Smile",
            "Sad",
            "Wink",
            "Grin",
            "Kiss",
            "Blush",
            "Tongue",
            "Scared",
            "Cool",
            "Angry",
            "Cry",
            "Erm",
            "Gasp",
            "Money",
            "Angel",
            "Wub"};
        // Code i goes with image i and name i. appendSmile writes these codes, and
        // buildMessageForm matches them in message text.
        smileCodes = new String[]{
            "*00*",
            "*01*",
            "*02*",
            "*03*",
            "*04*",
            "*05*",
            "*06*",
            "*07*",
            "*08*",
            "*09*",
            "*10*",
            "*11*",
            "*12*",
            "*13*",
            "*14*",
            "*15*"
        };
        // Built here and again by the actions menu, which also sets its listener.
        smilesList = new List("Smiles", List.IMPLICIT, smiles, smileIcons);
        smilesList.addCommand(backSmilesCommand);
        smilesList.addCommand(okCommand);
        display = Display.getDisplay(this);
        // contactStore manages the contacts, and resetRecipients then builds the separate picker
        // store.
        contactStore = new AddressBook();
        contactStore.contactList.setCommandListener(this);
        resetRecipients();
        // The archive lists get this listener now. Later handlers set it again each time a list is
        // shown.
        archiveStore = new MailboxScreen();
        archiveStore.inboxList.setCommandListener(this);
        archiveStore.outboxList.setCommandListener(this);

    }
}
