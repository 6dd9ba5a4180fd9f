/*
 * Builds one of many data-entry screens for the game on a single MIDP form and turns what the user
 * enters into server requests or local settings. The constructor resets the item fields and hands
 * off to buildForm, which picks the items, labels, commands and initial focus from a numeric form
 * type and an optional byte payload. commandAction later switches on the same stored type to check
 * the input, show an error Alert that returns to this form, encode the values into length-prefixed
 * byte packets and pass them to GameScreen.connection. Both methods read and write shared state on
 * the GameScreen passed in and on static TextUtil and GameScreen fields.
 */
package unnamed;

import IxviLix.InputHelper;
import IxviLix.SwordMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 表单效果对话框。
 * 和java MIDP的Form几乎一样
 */
public final class ActionForm extends Form implements CommandListener, ItemStateListener
{
    /**
     * Game screen that owns this form; confirm handlers read its selection state, send through it
     * and call finishForm on it to close the dialog.
     */
    GameScreen core;

    /**
     * Numeric entry used by form types 7 and 102; the constructor gives it a default instance, and
     * type 102 replaces it with a two-digit field.
     */
    TextField idField;

    /**
     * Single-line text entry that many form types reuse, for a name, recipient, account or free
     * text; it stays null for chat types 3 and 5, so the chat handler sends a null recipient for
     * them.
     */
    TextField nameField;
    TextField titleField;
    /**
     * General text entry; its length limit and label change per form type, and chat types 3 to 5
     * append item markup to it.
     */
    TextField contentField;

    private ChoiceGroup channelChoice;
    private ChoiceGroup categoryChoice;
    private TextField rechargeCardField;
    private TextField rechargePasswordField;
    TextField passwordField;
    private TextField confirmPasswordField;
    TextField newPasswordField;
    private TextField bindingCountField;
    private TextField documentCodeField;
    private ChoiceGroup documentTypeChoice;
    TextField referrerIdField;
    TextField referrerNameField;

    private ChoiceGroup networkChoice;
    private StringItem networkInfoItem;
    private ChoiceGroup autoCureChoice;
    private ChoiceGroup autoHpChoice;
    private ChoiceGroup autoMpChoice;
    private ChoiceGroup hpPercentChoice;
    private ChoiceGroup mpPercentChoice;
    private ChoiceGroup lifeSaveChoice;
    private ChoiceGroup innerForceSaveChoice;

    /**
     * One numeric field per ItemTemplate.NAMES entry except index 0; field k-1 holds the amount
     * for NAMES[k], so the array is one shorter than NAMES.
     */
    TextField[] amountFields;

    private TextField articleTitleField;
    private ChoiceGroup itemTypeChoice;
    private ChoiceGroup countChoice;
    private ChoiceGroup searchQualityChoice;
    private TextField maxLimitField;
    private TextField minLimitField;
    private TextField quantityField;
    private TextField priceField;
    private TextField buyoutPriceField;
    private TextField durationField;

    private Command confirmCommand;
    private Command backCommand;
    private Command insertItemsCommand;
    private Command insertQuestCommand;
    private Command insertSkillCommand;

    static String lastText = "";
    static String pendingNote = "";
    static String pendingTitle = "";
    static byte flag;

    /**
     * Form type passed to buildForm, narrowed to a byte; commandAction switches on it, so the
     * types handled there have to stay in step with the types built in buildForm.
     */
    private byte formType;
    /**
     * Screen shown again when the form closes, unless confirm rebuilt the form in place.
     */
    private Displayable previous;

    /**
     * Help text for each network choice, indexed in the same order as networkNames and
     * TextUtil.networkIndex; itemStateChanged shows the entry for the current selection.
     */
    private static String[] networkDescriptions = {
        "CMNET，即移动互联网，联网速度较快，移动用户推荐，但少数手机不支持这种连接。",
        "CMWAP，即移动梦网，会自动使用代理服务器，大多数手机默认连接方式，但此方法有时会很慢，此时请尝试选择CMNET。",
        "UNINET，联通和电信用户推荐使用。"
    };

    private static String[] networkNames = {
        "CMNET",
        "CMWAP",
        "UNINET"
    };

    /**
     * Starts with default id, title and content fields and nulls every other optional item, so
     * later null checks in commandAction only see items that the chosen form type created; all
     * layout work is then done by buildForm.
     */
    public ActionForm(final GameScreen game, final String title, final int type, final byte[] data, final Displayable previous)
    {
        super(title);

        idField = new TextField("Id đầu vào (0-50)", null, 10, TextField.NUMERIC);
        titleField = new TextField("Tiêu đề", null, 10, TextField.ANY);
        contentField = new TextField("Nội dung", null, 40, TextField.ANY);
        articleTitleField = null;
        quantityField = null;
        itemTypeChoice = null;
        searchQualityChoice = null;
        maxLimitField = null;
        minLimitField = null;
        priceField = null;
        buyoutPriceField = null;
        durationField = null;
        articleTitleField = null;
        autoCureChoice = null;
        autoHpChoice = null;
        autoMpChoice = null;
        hpPercentChoice = null;
        mpPercentChoice = null;
        lifeSaveChoice = null;
        innerForceSaveChoice = null;
        channelChoice = null;
        categoryChoice = null;
        rechargeCardField = null;
        rechargePasswordField = null;
        networkChoice = null;
        networkInfoItem = null;
        documentTypeChoice = null;
        amountFields = null;
        buildForm(game, type, data, previous);
    }

    /**
     * Fills the form for a given type by switching on it. Most cases add the confirm and back
     * commands, register this form as the listener, append their items and move input focus to the
     * first item the user should edit. The data payload is read differently per type: as one
     * UTF-16 string, as a length-prefixed layout (types 11 and 22), or not at all. Types 30 and 33
     * give the commands other labels, and commandAction calls this method again with 31 or 34 to
     * rebuild the same form.
     */
    private void buildForm(final GameScreen game, final int type, final byte[] data, final Displayable previous)
    {
        core = game;
        this.previous = previous;
        // Stored as a byte, so only values up to 127 reach commandAction unchanged; 102 is the
        // largest type used.
        formType = (byte) type;
        // Recreated on every build, so a rebuild after deleteAll and removeCommand starts from
        // fresh commands; types 30, 32, 33 and 34 replace one or both with relabelled commands
        // before adding them.
        confirmCommand = new Command("Xác định", Command.OK, 1);
        backCommand = new Command("Quay trở lại", Command.BACK, 2);

        switch (type)
        {
        case 1:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Name entry of at most six characters; if a payload is given it fills the field with
            // the decoded text so the user can edit an earlier value.
            nameField = new TextField("Nhập tên (không quá sáu chữ)", null, 6, TextField.ANY);
            if (data != null)
            {
                nameField.setString(TextUtil.decodeUtf16(data, 0, -1));
            }

            append(nameField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(nameField);
            // Returns straight away; nothing follows the switch, so this acts like break.
            return;

        case 2:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            nameField = new TextField("Người nhận", null, 6, TextField.ANY);
            titleField = new TextField("Tiêu đề", null, 20, TextField.ANY);
            contentField = new TextField("Nội dung", null, 80, TextField.ANY);
            // composeMode picks which single part of a mail is edited: 0 the recipient, 1 the
            // title, 2 the body; only the matching field is created with its payload text and
            // shown. commandAction has no case for this type, so confirming it only closes the
            // form.
            if (game.composeMode == 0)
            {
                if (data != null)
                {
                    nameField.setString(TextUtil.decodeUtf16(data, 0, -1));
                }

                append(nameField);
            }

            if (game.composeMode == 1)
            {
                if (data != null)
                {
                    titleField.setString(TextUtil.decodeUtf16(data, 0, -1));
                }

                append(titleField);
            }

            if (game.composeMode == 2)
            {
                if (data != null)
                {
                    contentField.setString(TextUtil.decodeUtf16(data, 0, -1));
                }

                append(contentField);
            }

            break;

        case 3:
        case 4:
        case 5:
            // Shared chat layout for types 3 (channel picked by the user), 4 (private message to a
            // named player) and 5 (channel fixed by the current page). The three insert commands
            // are created only here, so commandAction compares them only against chat forms.
            channelChoice = new ChoiceGroup("Kênh", ChoiceGroup.EXCLUSIVE);
            addCommand(confirmCommand);
            // All three insert commands use type BACK but are separate objects, and commandAction
            // tells them apart by identity, not by type.
            insertSkillCommand = new Command("Chèn biểu thức", Command.BACK, 2);
            insertItemsCommand = new Command("Chèn các mục", Command.BACK, 2);
            insertQuestCommand = new Command("Chèn nhiệm vụ", Command.BACK, 2);
            contentField = new TextField("Nội dung", null, 60, TextField.ANY);
            addCommand(insertSkillCommand);
            addCommand(insertItemsCommand);
            addCommand(insertQuestCommand);
            addCommand(backCommand);
            setCommandListener(this);
            channelChoice.deleteAll();
            // A payload holds the recipient or title text for the chat; with no payload the draft
            // type and stored title on the game screen are cleared so an earlier private-message
            // target is not reused.
            if (data != null)
            {
                game.titleText = TextUtil.decodeUtf16(data, 0, data.length);
            }
            else
            {
                game.draftType = 0;
                game.titleText = null;
            }

            // Five channel choices; the default is index 1. commandAction maps index 0..4 to
            // channel codes 3, 1, 6, 7, 4.
            if (type == 3)
            {
                append(contentField);
                channelChoice.insert(0, "Khu vực kênh", null);
                channelChoice.insert(1, "Thế giới Kênh (props tiêu thụ)", null);
                channelChoice.insert(2, "Trại kênh", null);
                channelChoice.insert(3, "Gang kênh", null);
                channelChoice.insert(4, "Đội hình kênh", null);
                channelChoice.setSelectedIndex(1, true);
            }
            else if (type == 5)
            {
                append(contentField);
                // Only one channel entry is shown, chosen by the page the chat was opened from,
                // and its channel code is written to game.selectedIndex here; for example
                // pageIndex 2 shows the camp channel and stores code 6. Page values outside 1..5
                // insert nothing, and setSelectedIndex(0) then has an empty choice to work on.
                if (game.pageIndex == 2)
                {
                    channelChoice.insert(0, "Trại kênh", null);
                    game.selectedIndex = 6;
                }
                else if (game.pageIndex == 1)
                {
                    channelChoice.insert(0, "Thế giới Kênh", null);
                    game.selectedIndex = 1;
                }
                else if (game.pageIndex == 3)
                {
                    channelChoice.insert(0, "Gang kênh", null);
                    game.selectedIndex = 7;
                }
                else if (game.pageIndex == 4)
                {
                    channelChoice.insert(0, "Đội hình kênh", null);
                    game.selectedIndex = 4;
                }
                else if (game.pageIndex == 5)
                {
                    channelChoice.insert(0, "Khu vực kênh", null);
                    game.selectedIndex = 3;
                }

                channelChoice.setSelectedIndex(0, true);
            }
            else if (type == 4)
            {
                channelChoice.insert(0, "80101c1d", null);
                channelChoice.setSelectedIndex(0, true);
                game.selectedIndex = 5;
                if (game.titleText != null)
                {
                    nameField = new TextField("Nơi nhận:", null, 6, TextField.UNEDITABLE);
                    nameField.setString(game.titleText);
                }
                else
                {
                    nameField = new TextField("Nơi nhận:", null, 6, TextField.ANY);
                }

                append(nameField);
                append(contentField);
                // Focus goes to the message body, so a known recipient never has to be stepped
                // past.
                Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(contentField);
            }

            // An item chosen earlier through the insert-item path is written into the body as a
            // /i<entryId>i/ tag after any existing text; an empty field is treated as "" so the
            // tag is never prefixed with "null".
            if (game.pendingEntry != null)
            {
                String text = contentField.getString();
                if (text == null)
                {
                    text = "";
                }

                contentField.setString(text + "/i" + game.pendingEntry.entryId + "i/");
            }

            // The channel choice is always appended last, below the text fields, for all three
            // chat types.
            append(channelChoice);
            break;

        case 7:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            append(idField);
            break;

        case 8:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            nameField = null;
            // Login-style form: account name plus a masked password field. The account is filled
            // from the payload, so this type expects non-null data.
            nameField = new TextField("Tên tài khoản", null, 16, TextField.EMAILADDR);
            passwordField = new TextField("M\u00e2\u0323t kh\u00e2\u0309u", null, 16, TextField.EMAILADDR | TextField.PASSWORD);
            nameField.setString(TextUtil.decodeUtf16(data, 0, -1));
            append(nameField);
            append(passwordField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(nameField);
            break;
        case 9:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Registration form; the labels give a 4 to 16 character range, which commandAction
            // enforces only as a minimum of 4 for the account and password.
            nameField = new TextField("Tên tài khoản (4 ~ 16 số hoặc chữ)", null, 16, TextField.EMAILADDR);
            passwordField = new TextField("* Mật khẩu (4 ~ 16 số hoặc chữ)", null, 16, TextField.EMAILADDR | TextField.PASSWORD);
            confirmPasswordField = new TextField("* Xác nhận mật khẩu (4-16 số hoặc chữ)", null, 16, TextField.EMAILADDR | TextField.PASSWORD);
            // The referrer server id and role name are taken from application properties, so a
            // distribution can prefill them; null properties leave the fields empty.
            String serverId = TextUtil.readProperty("Refer-ServerID");
            referrerIdField = new TextField("Được giới thiệu khu vui chơi (điền vào số lượng chữ số Ả Rập)", serverId, 10, TextField.NUMERIC);
            String userName = TextUtil.readProperty("Refer-UserName");
            referrerNameField = new TextField("Được giới thiệu bởi các tên vai trò (không nhiều hơn sáu chữ)", userName, 6, TextField.ANY);
            append("Trước bởi * là các mục yêu cầu, các hạng mục còn lại là tùy chọn");

            append(nameField);
            append(passwordField);
            append(confirmPasswordField);
            append("Sau đây là nội dung bắt buộc");
            append(referrerIdField);
            append(referrerNameField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(nameField);
            break;

        case 10:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Prepaid-card top-up: card number and card password, both numeric and up to 40
            // digits.
            rechargeCardField = new TextField("Nhập số thẻ nạp tiền", null, 40, TextField.NUMERIC);
            rechargePasswordField = new TextField("Nhập mật khẩu thẻ trả trước", null, 40, TextField.NUMERIC);
            append(rechargeCardField);
            append(rechargePasswordField);
            // answerCode picks the operator wording and the denomination notes below, and
            // composeMode indexes GameStrings.fateTexts for the rest of the sentence;
            // commandAction later uses answerCode again to pick the operator byte in the packet.
            append("Của sự lựa chọn của bạn" + (game.answerCode == 1 ? "\u00a0Điện thoại di động" : "\u00a0Unicom") + GameStrings.fateTexts[game.composeMode]);
            if (game.answerCode == 1)
            {
                append("Hỗ trợ mệnh giá thẻ quốc gia của 10 nhân dân tệ, 20 nhân dân tệ, 30 nhân dân tệ, 50 nhân dân tệ, 100 nhân dân tệ, 300 nhân dân tệ, 500 nhân dân tệ Giang Tô nơi thẻ mệnh giá 30 nhân dân tệ, 50 nhân dân tệ, 100 nhân dân tệ Chiết Giang địa phương thẻ mệnh giá 20 nhân dân tệ, 30 nhân dân tệ, 50 nhân dân tệ, 100 nhân dân tệ Hỗ trợ Liêu Ninh, nơi thẻ mệnh giá 50 nhân dân tệ, 100 nhân dân tệ Hỗ trợ mệnh giá thẻ Phúc Kiến địa phương của 50 nhân dân tệ, 100 nhân dân tệ Để đảm bảo rằng lợi ích cá nhân của bạn, xin vui lòng không sử dụng không của các khu vực này và mệnh giá thẻ trong khu vực, nó được khuyến khích sử dụng các thẻ nạp tiền quốc gia.");
            }
            else
            {
                append("Hỗ trợ mệnh giá thẻ quốc gia của 10 nhân dân tệ, 20 nhân dân tệ, 30 nhân dân tệ, 50 nhân dân tệ, 100 nhân dân tệ, 300 nhân dân tệ, 500 nhân dân tệ Để lợi ích cá nhân của bạn, xin vui lòng không sử dụng thẻ nạp tiền trong khu vực hoặc không ở trên mệnh giá thẻ nạp tiền quốc gia.");
            }

            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(rechargeCardField);
            break;

        case 11:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Generic text prompt. With a payload, bytes 0..3 hold the maximum length as a
            // little-endian int and the default text starts at byte 4; without one the limit is 60
            // and the text starts empty. The limit is also shown in the label.
            int maxLength = 60;
            String defaultText = "";
            if (data != null)
            {
                maxLength = TextUtil.readLittleEndianInt(data, 0, 4);
                defaultText = TextUtil.decodeUtf16(data, 4, -1);
            }

            String label = "Đầu vào (" + maxLength + "Từ hoặc ít hơn)";
            nameField = new TextField(label, null, maxLength, TextField.ANY);
            nameField.setString(defaultText);
            append(nameField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(nameField);
            break;

        case 12:
            // Feedback form: category popup with seven entries, sent as index + 1, so the server
            // sees 1..7.
            categoryChoice = new ChoiceGroup("Loại", ChoiceGroup.POPUP);
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            categoryChoice.insert(0, "Nạp tiền lớp", null);
            categoryChoice.insert(1, "Tài khoản của vấn đề", null);
            categoryChoice.insert(2, "Trò chơi BUG", null);
            categoryChoice.insert(3, "Báo cáo quấy rối", null);
            categoryChoice.insert(4, "Trò chơi khuyến nghị", null);
            categoryChoice.insert(5, "Bất thường hành vi báo cáo", null);
            categoryChoice.insert(6, "Các vấn đề khác", null);
            append(categoryChoice);
            contentField = new TextField("Nội dung", null, 60, TextField.ANY);
            append(contentField);

            // Every contact line in GameStrings.contactTexts is appended below the content field
            // as plain text.
            for (int index = 0; index < GameStrings.contactTexts.length; index++)
            {
                append(GameStrings.contactTexts[index]);
            }

            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(categoryChoice);
            // Prefilled content is set after focus moves to the category choice, so focus stays on
            // the category.
            if (data != null)
            {
                contentField.setString(TextUtil.decodeUtf16(data, 0, -1));
            }
            break;

        case 15:
        case 24:
        case 25:
        case 26:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);

            // Password-change family. Types 15 and 24 change the account password (both limits
            // 16), 26 sets a 6-12 advanced password from the account password (new limit 12), and
            // 25 resets the account password with the advanced one (current limit 12). label is
            // reused here after being declared in case 11's scope of the switch block.
            label = "";
            String label2 = "";
            String label3 = "";
            int maxLen = 16;
            int maxLen2 = 16;
            if (type == 24 || type == 15)
            {
                label = "Mật khẩu ban đầu (4-16 số hoặc chữ)";
                label2 = "Mật khẩu mới (4-16 số hoặc chữ)";
                label3 = "Xác nhận mật khẩu mới (4 ~ 16 số hoặc chữ)";
            }
            else if (type == 26)
            {
                label = "Mật khẩu tài khoản (4 ~ 16 số hoặc chữ)";
                label2 = "Nâng cao mật khẩu (6-12 số hoặc chữ)";
                label3 = "Xác nhận mật khẩu cấp cao (6-12 số hoặc chữ)";
                maxLen2 = 12;
            }
            else if (type == 25)
            {
                maxLen = 12;
                label = "Nâng cao mật khẩu (6-12 số hoặc chữ)";
                label2 = "Đăng ký tài khoản mật khẩu (4-16 số hoặc chữ)";
                label3 = "Xác nhận mật khẩu tài khoản mới (4-16 số hoặc chữ)";
            }

            nameField = new TextField("Tên tài khoản", null, 16, TextField.EMAILADDR);
            passwordField = new TextField(label, null, maxLen, TextField.EMAILADDR | TextField.PASSWORD);
            newPasswordField = new TextField(label2, null, maxLen2, TextField.EMAILADDR | TextField.PASSWORD);
            confirmPasswordField = new TextField(label3, null, maxLen2, TextField.EMAILADDR | TextField.PASSWORD);
            // Account name comes from the payload, so these types expect non-null data.
            nameField.setString(TextUtil.decodeUtf16(data, 0, -1));
            append(nameField);
            append(passwordField);
            append(newPasswordField);
            append(confirmPasswordField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(nameField);
            break;

        case 16:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Bit value 4 in settingsFlags switches the long choices from POPUP to EXCLUSIVE
            // style; the same test is repeated for the HP and MP percentage choices.
            if ((TextUtil.settingsFlags & 4) == 0)
            {
                autoCureChoice = new ChoiceGroup("Tự động cao nhất chất lượng thuốc hạn chế", ChoiceGroup.POPUP);
            }
            else
            {
                autoCureChoice = new ChoiceGroup("Tự động cao nhất chất lượng thuốc hạn chế", ChoiceGroup.EXCLUSIVE);
            }

            autoCureChoice.insert(0, "Trắng", null);
            autoCureChoice.insert(1, "Xanh", null);
            autoCureChoice.insert(2, "Màu tím", null);
            autoCureChoice.insert(3, "Vàng", null);
            autoCureChoice.insert(4, "Red", null);
            // cacheLimit stores the quality cap one-based, 1..5, matching the index + 1 that
            // commandAction sends; 0 is shown as the first entry. For example cacheLimit 3 selects
            // index 2, "Màu tím".
            if (TextUtil.cacheLimit == 0)
            {
                autoCureChoice.setSelectedIndex(0, true);
            }
            else
            {
                autoCureChoice.setSelectedIndex(TextUtil.cacheLimit - 1, true);
            }

            autoHpChoice = new ChoiceGroup("Cho dù để tự động dùng thuốc để khôi phục lại HP", ChoiceGroup.EXCLUSIVE);
            autoHpChoice.insert(0, "Không", null);
            autoHpChoice.insert(1, "Hãy", null);
            // autoHpUse and lives are used directly as the 0/1 index of the No/Yes choices, so
            // they must be 0 or 1.
            autoHpChoice.setSelectedIndex(TextUtil.autoHpUse, true);
            autoMpChoice = new ChoiceGroup("Cho dù để tự động dùng thuốc để khôi phục lại MP", ChoiceGroup.EXCLUSIVE);
            autoMpChoice.insert(0, "Không", null);
            autoMpChoice.insert(1, "Hãy", null);
            autoMpChoice.setSelectedIndex(TextUtil.lives, true);
            if ((TextUtil.settingsFlags & 4) == 0)
            {
                hpPercentChoice = new ChoiceGroup("Tỷ lệ phần trăm còn lại HP (10% -90%)", ChoiceGroup.POPUP);
            }
            else
            {
                hpPercentChoice = new ChoiceGroup("Tỷ lệ phần trăm còn lại HP (10% -90%)", ChoiceGroup.EXCLUSIVE);
            }

            // Entries run from 90 down to 10 in steps of 10, so index k stands for 90 - 10k
            // percent.
            for (int k = 0; k < 9; k++)
            {
                hpPercentChoice.insert(k, (90 - k * 10) + "", null);
            }

            // Converts the stored percentage back to an index: a stored 30 gives (90 - 30) / 10 =
            // 6, the "30" entry. A stored 0 gives 9, one past the last entry, so it is clamped to
            // 8 ("10"). The & 0xFF reads the byte as unsigned.
            int hpIndex = (90 - (TextUtil.playerLevel & 0xFF)) / 10;
            if (hpIndex == 9)
            {
                hpIndex = 8;
            }

            hpPercentChoice.setSelectedIndex(hpIndex, true);
            if ((TextUtil.settingsFlags & 4) == 0)
            {
                mpPercentChoice = new ChoiceGroup("Tỷ lệ phần trăm của MP còn lại (10% -90%)", ChoiceGroup.POPUP);
            }
            else
            {
                mpPercentChoice = new ChoiceGroup("Tỷ lệ phần trăm của MP còn lại (10% -90%)", ChoiceGroup.EXCLUSIVE);
            }

            for (int k = 0; k < 9; k++)
            {
                mpPercentChoice.insert(k, (90 - k * 10) + "", null);
            }

            // Same conversion for the MP threshold: a stored 50 gives index 4, and 0 is clamped to
            // index 8.
            int mpIndex = (90 - (TextUtil.mpThreshold & 0xFF)) / 10;
            if (mpIndex == 9)
            {
                mpIndex = 8;
            }

            mpPercentChoice.setSelectedIndex(mpIndex, true);
            append(autoCureChoice);
            append(autoHpChoice);
            append(hpPercentChoice);
            append(autoMpChoice);
            append(mpPercentChoice);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(autoCureChoice);
            break;

        case 17:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            networkChoice = new ChoiceGroup("Loại mạng", ChoiceGroup.EXCLUSIVE);

            // The current network gets a "(Hiện tại)" suffix; networkIndex must be 0..2, because
            // it also indexes networkDescriptions and the selection below.
            for (int k = 0; k < networkNames.length; k++)
            {
                if (TextUtil.networkIndex == k)
                {
                    networkChoice.insert(k, networkNames[k] + "(Hiện tại)", null);
                }
                else
                {
                    networkChoice.insert(k, networkNames[k], null);
                }
            }

            networkChoice.setSelectedIndex(TextUtil.networkIndex, true);
            append(networkChoice);
            networkInfoItem = new StringItem("", networkDescriptions[TextUtil.networkIndex]);
            append(networkInfoItem);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(networkChoice);
            // Only this type registers an item state listener, so itemStateChanged only fires for
            // the network choice.
            setItemStateListener(this);
            break;

        case 18:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Gang payroll form: the current total is shown, then one four-digit numeric field per
            // item name except NAMES[0], filled from payroll.amounts[k - 1].
            amountFields = new TextField[ItemTemplate.NAMES.length - 1];
            append("Tổng số băng đảng tiền lương" + GameScreen.gameData.payroll.total);
            append("Thiết lập số lượng (tối đa 9999)");

            // Counts down, so fields are appended from the last item name to the first;
            // amountFields is still indexed k - 1, so index order and screen order run opposite.
            for (int k = ItemTemplate.NAMES.length - 1; k > 0; k--)
            {
                amountFields[k - 1] = new TextField(ItemTemplate.NAMES[k], null, 4, TextField.NUMERIC);
                amountFields[k - 1].setString(GameScreen.gameData.payroll.amounts[k - 1] + "");
                append(amountFields[k - 1]);
            }

            break;

        case 19:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Auction search form: optional title text, item type, quality and upper and lower
            // limits where 0 means no limit.
            articleTitleField = new TextField("Tiêu đề của bài", null, 20, TextField.ANY);
            itemTypeChoice = new ChoiceGroup("Loại mặt hàng", ChoiceGroup.POPUP);
            // Index 0 is "all types"; each later index k + 1 maps to GameScreen.commandLabels[k],
            // and commandAction turns it into GameScreen.lineKinds[k], so the two arrays must line
            // up. The loop also covers a null commandLabels by showing only "all types".
            itemTypeChoice.insert(0, "Toàn bộ", null);

            for (int k = 0; GameScreen.commandLabels != null && k < GameScreen.commandLabels.length; k++)
            {
                itemTypeChoice.insert(k + 1, GameScreen.commandLabels[k], null);
            }

            itemTypeChoice.setSelectedIndex(0, true);
            searchQualityChoice = new ChoiceGroup("Tìm về chất lượng", ChoiceGroup.POPUP);

            // Quality choice index equals the Equipment2.colorNames index and is sent as is.
            for (int k = 0; k < Equipment2.colorNames.length; k++)
            {
                searchQualityChoice.insert(k, Equipment2.colorNames[k], null);
            }

            searchQualityChoice.setSelectedIndex(0, true);
            maxLimitField = new TextField("Mức cao nhất của hạn chế (0 để không giới hạn)", null, 4, TextField.NUMERIC);
            minLimitField = new TextField("Hạn mức thấp nhất (0 để không giới hạn)", null, 4, TextField.NUMERIC);
            append(articleTitleField);
            append(itemTypeChoice);
            append(searchQualityChoice);
            append(maxLimitField);
            append(minLimitField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(articleTitleField);
            break;

        case 20:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Auction listing form for game.selectedEntry. The first market currency code decides
            // field widths and units: code 0 allows 5-digit prices, entered in the larger unit
            // explained by the gold note below, and other codes allow 8 digits.
            byte currency = GameScreen.gameData.market.currencyCodes[0];
            String unitName = GameScreen.getCurrencyName(currency);
            quantityField = new TextField("Số lượng bán", null, 3, TextField.NUMERIC);
            // With exactly one unit held, the quantity is preset to 1 and focus skips to the start
            // price.
            if (game.selectedEntry.quantity == 1)
            {
                quantityField.setString(Integer.toString(1));
            }

            int fieldWidth = 8;
            if (currency == 0)
            {
                fieldWidth = 5;
            }

            priceField = new TextField("80101c1d" + unitName + ")", null, fieldWidth, TextField.NUMERIC);
            buyoutPriceField = new TextField("Giá (" + unitName + ")" + "(Bắt buộc, không thể là 0)", null, fieldWidth, TextField.NUMERIC);
            durationField = new TextField("(Đơn vị: bán đấu giá lâu giờ, ngắn nhất" + GameScreen.gameData.market.minHours + "Giờ, dài nhất" + GameScreen.gameData.market.maxHours + "Giờ)", null, 3, TextField.NUMERIC);
            // Duration starts at the market's maximum hours; commandAction clamps anything outside
            // minHours..maxHours back into range.
            durationField.setString(Integer.toString(GameScreen.gameData.market.maxHours));
            append("Item:" + game.selectedEntry.name);
            append("Hiện có Số lượng:" + game.selectedEntry.quantity);
            append(quantityField);
            // The amount held is read before unitName is replaced with the smallest coin name for
            // currency 0, so the balance is labelled in that smallest unit while the price fields
            // keep the larger unit name.
            int currentMoney = GameScreen.getItemCount(currency);
            if (currency == 0)
            {
                unitName = "Đồng";
            }

            append("Hiện tại Tiền tệ:" + currentMoney + "(" + unitName + ")");
            if (currency == 0)
            {
                append("Vàng (1 vàng = 100 bạc = 10.000 đồng)");
                append("Lệ phí giá bắt đầu" + GameScreen.gameData.market.feePercent + "%, Khấu trừ thấp nhất của đồng, không hoàn lại");
            }

            append(priceField);
            append(buyoutPriceField);
            append(durationField);
            if (game.selectedEntry.quantity > 1)
            {
                Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(quantityField);
            }
            else
            {
                Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(priceField);
            }
            break;

        case 21:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Two No/Yes choices for using stored life and inner-force reserves. Yes is
            // preselected only when musicVolume (for life) or soundVolume (for inner force) equals
            // 1; any other value shows No.
            lifeSaveChoice = new ChoiceGroup("Điền vào cuộc sống của lưu trữ giá trị cuộc sống cho dù các buông tha", ChoiceGroup.EXCLUSIVE);
            lifeSaveChoice.insert(0, "Không", null);
            lifeSaveChoice.insert(1, "Hãy", null);
            if (TextUtil.musicVolume == 1)
            {
                lifeSaveChoice.setSelectedIndex(1, true);
            }
            else
            {
                lifeSaveChoice.setSelectedIndex(0, true);
            }

            innerForceSaveChoice = new ChoiceGroup("Cho dù trong chiến đấu sử dụng các lực lượng nội bộ được lưu trữ giá trị để điền vào nội lực", ChoiceGroup.EXCLUSIVE);
            innerForceSaveChoice.insert(0, "Không", null);
            innerForceSaveChoice.insert(1, "Hãy", null);
            if (TextUtil.soundVolume == 1)
            {
                innerForceSaveChoice.setSelectedIndex(1, true);
            }
            else
            {
                innerForceSaveChoice.setSelectedIndex(0, true);
            }

            append("Giá trị cuộc sống còn lại được lưu trữ:");
            // The remaining stored amounts are shown as plain text items between the choices.
            append("" + GameScreen.gameData.lifeValue);
            append(lifeSaveChoice);
            append("Nội lực được lưu trữ giá trị còn lại:");
            append("" + GameScreen.gameData.innerValue);
            append(innerForceSaveChoice);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(lifeSaveChoice);
            break;

        case 22:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Payload layout: byte 3 holds the label length L, the label starts at byte 4, a
            // 2-byte little-endian length M follows at byte 4 + L, and the text shown below the
            // field starts at byte 6 + L. For example L = 10 puts the second length at bytes
            // 14..15 and its text from byte 16. Bytes 0..2 are not read here.
            int len = data[3] & 0xFF;
            String text = TextUtil.decodeUtf16(data, 4, len);
            int pos = len + 4;
            int len2 = TextUtil.readLittleEndianInt(data, pos, 2);
            pos += 2;
            String tail = TextUtil.decodeUtf16(data, pos, len2);
            contentField = new TextField(text, null, 200, TextField.ANY);
            append(contentField);
            append(tail);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(contentField);
            break;

        case 23:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            contentField = new TextField("Xin vui lòng điền vào tờ khai của khẩu hiệu chiến tranh:", null, 60, TextField.ANY);
            append(contentField);
            // The gang name for the war declaration comes from the payload; an empty slogan is
            // replaced with "Không" on confirm.
            append("Sẽ băng đảng:" + TextUtil.decodeUtf16(TextUtil.encodeUtf16(data, 0, -1), 0, -1) + "\u00a0Đưa ra để giúp đỡ chiến tranh!");
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(contentField);
            break;

        case 27:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Real-name binding: account, advanced password, real name, document type and the
            // document number typed twice; commandAction requires both number entries to match.
            nameField = new TextField("Tên tài khoản", null, 16, TextField.EMAILADDR);
            passwordField = new TextField("Nâng cao mật khẩu", null, 12, TextField.EMAILADDR | TextField.PASSWORD);
            nameField.setString(TextUtil.decodeUtf16(data, 0, -1));
            contentField = new TextField("Tên thật (với các tài liệu)", null, 20, TextField.ANY);
            documentTypeChoice = new ChoiceGroup("Loại chứng từ hợp lệ", ChoiceGroup.EXCLUSIVE);
            documentTypeChoice.insert(0, "ID thẻ", null);
            documentTypeChoice.insert(1, "Sĩ quan quân đội", null);
            documentTypeChoice.insert(2, "Chứng minh thực Sinh viên", null);
            documentTypeChoice.setSelectedIndex(0, true);
            bindingCountField = new TextField("Nhập một số tài liệu hợp lệ", null, 40, TextField.EMAILADDR);
            documentCodeField = new TextField("Có hiệu lực mã số", null, 40, TextField.EMAILADDR);
            append(nameField);
            append(passwordField);
            append(contentField);
            append(documentTypeChoice);
            append(bindingCountField);
            append(documentCodeField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(nameField);
            break;

        case 28:
        case 29:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Binding-number form shared by types 28 and 29; only the message id sent on confirm
            // differs.
            nameField = new TextField("Tên tài khoản", null, 16, TextField.EMAILADDR);
            passwordField = new TextField("Nâng cao mật khẩu", null, 12, TextField.EMAILADDR | TextField.PASSWORD);
            bindingCountField = new TextField("Số ràng buộc tài liệu", null, 40, TextField.ANY);
            nameField.setString(TextUtil.decodeUtf16(data, 0, -1));
            append(nameField);
            append(passwordField);
            append(bindingCountField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(nameField);
            break;

        case 30:
            // Intro screen for turning on the safety lock: the commands are relabelled, and
            // confirming rebuilds this form in place as type 31.
            confirmCommand = new Command("Kích hoạt", Command.OK, 1);
            backCommand = new Command("Bi\u0323 hu\u0309y bo\u0309", Command.BACK, 2);
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            append("Kích hoạt các khóa an toàn có thể được mở tính năng bảo vệ các mục để đảm bảo sự an toàn của tài sản cá nhân. Mỗi đích sau khi đấu giá đầu tiên / kinh doanh / mail / trả sau buôn bán hàng hóa / loại bỏ mặt hàng / xây dựng / tinh chế / củng cố / người tiêu dùng bầu trời tiền tệ và tiền lương cần phải nhập mã khóa bảo mật. Bạn có muốn kích hoạt?");
            break;

        case 31:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Safety-lock activation: the advanced password plus a new lock password entered
            // twice, all limited to 12 characters.
            passwordField = new TextField("Nhập mật khẩu kích hoạt tiên tiến (6-12 số hoặc chữ)", null, 12, TextField.EMAILADDR | TextField.PASSWORD);
            newPasswordField = new TextField("Thiết lập mật khẩu an toàn khóa (6-12 số hoặc chữ)", null, 12, TextField.EMAILADDR | TextField.PASSWORD);
            confirmPasswordField = new TextField("Xác nhận mật khẩu khóa an toàn (6-12 số hoặc chữ)", null, 12, TextField.EMAILADDR | TextField.PASSWORD);
            append("Kích hoạt các khóa an toàn có thể được mở tính năng bảo vệ các mục để đảm bảo sự an toàn của tài sản cá nhân. Mỗi đích sau khi đấu giá đầu tiên / kinh doanh / mail / trả sau buôn bán hàng hóa / loại bỏ mặt hàng / xây dựng / tinh chế / củng cố / người tiêu dùng bầu trời tiền tệ và tiền lương cần phải nhập mã khóa bảo mật. Bạn có muốn kích hoạt?");
            append(passwordField);
            append(newPasswordField);
            append(confirmPasswordField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(passwordField);
            break;

        case 32:
            // Lock release: only the confirm label changes; the back command keeps its default
            // label.
            confirmCommand = new Command("Hủy bỏ", Command.OK, 1);
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            passwordField = new TextField("Nhập mật khẩu khóa bảo mật (6-12 số hoặc chữ)", null, 12, TextField.EMAILADDR | TextField.PASSWORD);
            append("Phát hành khóa an toàn, đấu giá / kinh doanh / bán hàng / đạo cụ loại bỏ / xây dựng / tinh chế / củng cố / bầu trời tiền tệ tiêu dùng và mức lương sẽ không còn cần phải nhập mã khóa bảo mật. Bạn được tự do thương mại và người tiêu dùng an toàn khóa sẽ tự động mở ở tuyến dưới của bạn.");
            append(passwordField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(passwordField);
            break;

        case 33:
            // Intro screen for turning the lock off; confirming rebuilds the form in place as type
            // 34, where the lock password is entered.
            confirmCommand = new Command("Đóng", Command.OK, 1);
            backCommand = new Command("Bi\u0323 hu\u0309y bo\u0309", Command.BACK, 2);
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            append("Khóa an toàn được bật sẽ không phải là tài sản cá nhân của bạn để bảo vệ việc bán đấu giá / giao dịch viết / thanh toán e-mail sau mỗi lần hạ cánh / bán hàng / mặt hàng bị loại bỏ / xây dựng / tinh chế / củng cố / người tiêu dùng bầu trời tiền tệ và tiền lương không còn cần phải nhập mã khóa bảo mật. Có đóng cửa?");
            break;

        case 34:
            backCommand = new Command("Bi\u0323 hu\u0309y bo\u0309", Command.BACK, 2);
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            passwordField = new TextField("Nhập mật khẩu khóa bảo mật (6-12 số hoặc chữ)", null, 12, TextField.EMAILADDR | TextField.PASSWORD);
            append("Khóa an toàn được bật sẽ không phải là tài sản cá nhân của bạn để bảo vệ việc bán đấu giá / giao dịch viết / thanh toán e-mail sau mỗi lần hạ cánh / bán hàng / mặt hàng bị loại bỏ / xây dựng / tinh chế / củng cố / người tiêu dùng bầu trời tiền tệ và tiền lương không còn cần phải nhập mã khóa bảo mật. Có đóng cửa?");
            append(passwordField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(passwordField);
            break;

        case 102:
            addCommand(confirmCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // Replaces the constructor's idField with a two-digit field, so entries are limited to
            // 0..99; commandAction has no case for this type.
            idField = new TextField("Nhập Số lượng:", null, 2, TextField.NUMERIC);
            append(idField);
            Display.getDisplay(IxviLix.SwordMIDlet.instance).setCurrentItem(idField);
            break;
        }
    }

    /**
     * 响应命令
     *
     * @param cmd         要响应的命令
     * @param displayable	当前显示的界面
     */
    public final void commandAction(final Command cmd, final Displayable displayable)
	{
        // Set only when confirm rebuilt this form in place (types 30 and 33); it stops the method
        // from switching the display back to previous at the end.
        boolean modified = false;
        if (cmd == confirmCommand)
		{
            // Set by the handlers that sent a request and closed the form; if it stays false,
            // GameScreen.active is set to true after the switch.
            boolean confirm = false;

            switch (formType)
            {
            case 1:
            {
                String s = nameField.getString();
                if (s != null && s.length() != 0)
				{
                    if (s.length() > 0)
					{
						// Copies the name without carriage returns or line feeds into a buffer of
						// the same length and uses j as the count kept. If nothing is kept,
						// filtered[0] is still the default '\0' and the method returns without
						// closing; for example "\r\n" gives j = 0 and an early return.
						char[] chars = s.toCharArray();
						char[] filtered = new char[chars.length];
						int k = 0;
						int j = 0;

						// strip line breaks
						while (k != chars.length)
						{
							char c;
							if ((c = chars[k++]) != '\r' && c != '\n')
							{
								filtered[j++] = c;
							}
						}

						if (filtered[0] == '\0')
						{
							return;
						}

						// Only the cleaned text is written back into nameField; this case sends
						// nothing itself and then closes the form through the common tail.
						nameField.setString(new String(filtered, 0, j));
                    }
                }
				else
				{
                    return;
                }

                break;
            }

            case 3:
            case 4:
            case 5:
                // Both getString calls must see non-empty text; an empty body clears the pending
                // item and quest links and shows an error, leaving the form open.
                if (contentField.getString() != null && contentField.getString().length() != 0)
				{
                    if (formType == 4)
					{
                        // Private messages also need a recipient; the check runs before any state
                        // is touched, so a failed check changes nothing.
                        if (nameField.getString() == null || nameField.getString().length() == 0)
						{
                            Alert alert = new Alert("Lôi", "Xin vui lòng nhập tên của người nhận", null, AlertType.ERROR);
                            alert.setTimeout(5000);
                            SwordMIDlet.display.setCurrent(alert, this);
                            return;
                        }
                    }

                    // Types 4 and 5 use the channel code buildForm stored in core.selectedIndex;
                    // type 3 maps the choice instead, 0→3, 1→1, 2→6, 3→7, 4→4, the same codes type
                    // 5 assigns per page. For example picking the gang channel at index 3 sends
                    // code 7.
                    byte selectedIndex = (byte) core.selectedIndex;
                    if (formType == 3)
					{
                        int selectedIndex2;
                        if ((selectedIndex2 = channelChoice.getSelectedIndex()) == 0)
						{
                            selectedIndex = 3;
                        }

                        if (selectedIndex2 == 1)
						{
                            selectedIndex = 1;
                        }

                        if (selectedIndex2 == 2)
						{
                            selectedIndex = 6;
                        }

                        if (selectedIndex2 == 3)
						{
                            selectedIndex = 7;
                        }

                        if (selectedIndex2 == 4)
						{
                            selectedIndex = 4;
                        }
                    }

                    // The recipient is stored on core before sending; types 3 and 5 never create
                    // nameField, so they send a null recipient.
                    core.titleText = nameField != null ? nameField.getString() : null;
                    core.sendMessage(selectedIndex, 0, core.titleText, contentField.getString());
                    core.finishForm();
                    confirm = true;
                }
				else
				{
                    core.pendingEntry = null;
                    core.selectedItem2 = null;
                    Alert alert = new Alert("Lôi", "Không có thể gửi một nội dung rỗng", null, AlertType.ERROR);
                    alert.setTimeout(5000);
                    SwordMIDlet.display.setCurrent(alert, this);
                    return;
                }

                break;

            case 7:
				// Accepts any integer of zero or more; "0" passes despite the message text. A
				// parse failure is caught and shown with the same alert. Nothing is sent here; the
				// entry stays in idField.
				if (idField.getString() == null || idField.getString().length() == 0)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập các giá trị.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				try
				{
					if (idField.getString() != null && idField.getString().length() != 0 && Integer.parseInt(idField.getString()) < 0)
					{
						Alert alert = new Alert("Lôi", "Xin vui lòng nhập một số nguyên lớn hơn 0", null, AlertType.ERROR);
						alert.setTimeout(5000);
						SwordMIDlet.display.setCurrent(alert, this);
						return;
					}
				}
				catch (Exception e)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập một số nguyên lớn hơn 0", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				break;

            case 9:
                // Registration checks run in order and stop at the first failure: the three
                // required fields must be non-null, account and password need at least 4
                // characters, and the two passwords must match. Nothing is sent from this case.
                if (nameField.getString() == null || passwordField.getString() == null || confirmPasswordField.getString() == null)
				{
                    Alert alert = new Alert("Lôi", "Xin vui lòng nhập tên tài khoản, mật khẩu của bạn, và xác nhận mật khẩu.", null, AlertType.ERROR);
                    alert.setTimeout(5000);
                    SwordMIDlet.display.setCurrent(alert, this);
                    return;
                }
				if (nameField.getString().length() < 4)
				{
					Alert alert = new Alert("Lôi", "Tên tài khoản không thể ít hơn bốn ký tự.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (passwordField.getString().length() < 4)
				{
					Alert alert = new Alert("Lôi", "Chiều dài mật khẩu không thể được ít hơn bốn ký tự.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (!passwordField.getString().equals(confirmPasswordField.getString()))
				{
					Alert alert = new Alert("Lôi", "Hai mật khẩu là không phù hợp.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// The two referrer fields are all-or-nothing: filling one without the other is
				// rejected in either direction.
				if (referrerIdField.getString() != null && referrerIdField.getString().length() > 0 && (referrerNameField.getString() == null || referrerNameField.getString().length() == 0))
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập tên chính xác của trọng tài", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (referrerNameField.getString() != null && referrerNameField.getString().length() > 0 && (referrerIdField.getString() == null || referrerIdField.getString().length() == 0))
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập mã vùng của các khuyến nghị cho các khu vực rộng lớn của trò chơi", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				try
				{
					// A referrer id that is zero, negative or not a number is rejected; the parse
					// exception is caught and shows the same alert.
					if (referrerIdField.getString() != null && referrerIdField.getString().length() != 0 && Integer.parseInt(referrerIdField.getString()) <= 0)
					{
						Alert alert = new Alert("Lôi", "Xin vui lòng nhập đúng mã vùng (không số)", null, AlertType.ERROR);
						alert.setTimeout(5000);
						SwordMIDlet.display.setCurrent(alert, this);
						return;
					}
				}
				catch (Exception e)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập đúng mã vùng (không số)", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
                break;

            case 10:
            {
				if (rechargeCardField.getString() == null || rechargePasswordField.getString() == null || rechargeCardField.getString().length() == 0 || rechargePasswordField.getString().length() == 0)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập số thẻ nạp tiền và mật khẩu.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// Card number and card password are both converted through encodeUtf8 and then
				// encodeUtf16 before going into the packet.
				byte[] cardNo = TextUtil.encodeUtf16(TextUtil.encodeUtf8(rechargeCardField.getString()), 0, -1);
				byte[] cardPass = TextUtil.encodeUtf16(TextUtil.encodeUtf8(rechargePasswordField.getString()), 0, -1);
				// Packet layout: byte 0 operator code, bytes 1..2 the amount big-endian, byte 3
				// card length, then the card bytes, one length byte and the password bytes. For a
				// 20-byte card and 16-byte password that is 4 + 20 + 1 + 16 = 41 bytes.
				byte[] packet = new byte[4 + cardNo.length + 1 + cardPass.length];
				// answerCode 1, 2 and 3 become operator bytes 1, 2 and 12; any other answerCode
				// leaves byte 0 at 0.
				if (core.answerCode == 1)
				{
					packet[0] = 1;
				}
				else if (core.answerCode == 2)
				{
					packet[0] = 2;
				}
				else if (core.answerCode == 3)
				{
					packet[0] = 12;
				}
				// Two-byte amount taken from core.payAmount, written at offset 1.
				TextUtil.writeBigEndianLong(core.payAmount, 2, packet, 1);
				// Each length is stored in one byte, so an encoded value over 255 bytes would
				// wrap.
				packet[3] = (byte) cardNo.length;
				System.arraycopy(cardNo, 0, packet, 4, cardNo.length);
				int pos = 4 + cardNo.length;
				packet[pos++] = (byte) cardPass.length;
				System.arraycopy(cardPass, 0, packet, pos, cardPass.length);
				// Message 1843 carries the top-up request.
				GameScreen.connection.buildPayloadPacket(1843, packet);
				core.finishForm();
				confirm = true;
				break;
            }

            case 12:
            {
				// Empty feedback returns silently: no alert is shown and the form stays open.
				if (contentField.getString() == null || contentField.getString().length() == 0)
				{
					return;
				}
				byte category = (byte) (categoryChoice.getSelectedIndex() + 1);
				byte[] content;
				byte[] packet;
				// Packet: byte 0 the category (1..7), bytes 1..2 the content length big-endian,
				// then the content. If the encoded content comes back null, only the 3-byte header
				// with length 0 is sent.
				if ((content = TextUtil.encodeUtf16(TextUtil.encodeUtf8(contentField.getString()), 0, -1)) != null)
				{
					packet = new byte[3 + content.length];
					packet[0] = category;
					TextUtil.writeBigEndianLong(content.length, 2, packet, 1);
					System.arraycopy(content, 0, packet, 3, content.length);
				}
				else
				{
					(packet = new byte[3])[0] = category;
					TextUtil.writeBigEndianLong(0L, 2, packet, 1);
				}
				// Message 1841 carries the feedback.
				GameScreen.connection.buildPayloadPacket(1841, packet);
				core.finishForm();
				confirm = true;
				break;
            }

            case 15:
            case 24:
            case 25:
            case 26:
            {
                // Minimum lengths per type: 4 and 4 for account password changes (15, 24); type 26
                // needs 6 for the new advanced password, and type 25 needs 6 for the current
                // advanced password.
                int minPassLen = 4;
                int minPassLen2 = 4;
                if (formType == 26)
				{
                    minPassLen2 = 6;
                }

                if (formType == 25)
				{
                    minPassLen = 6;
                }

                // The null test covers the name, the current password and the confirmation.
                if (nameField.getString() == null || passwordField.getString() == null || confirmPasswordField.getString() == null)
				{
                    Alert alert = new Alert("Lôi", "Xin vui lòng nhập tên tài khoản, mật khẩu của bạn, và xác nhận mật khẩu.", null, AlertType.ERROR);
                    alert.setTimeout(5000);
                    SwordMIDlet.display.setCurrent(alert, this);
                    return;
                }
				if (nameField.getString() != null && nameField.getString().length() < 4)
				{
					Alert alert = new Alert("Lôi", "Tên tài khoản không thể ít hơn bốn ký tự.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (passwordField.getString() != null && passwordField.getString().length() < minPassLen)
				{
					Alert alert;
					if (minPassLen > 4)
					{
						alert = new Alert("Lôi", "Nâng cao mật khẩu chiều dài không ít hơn sáu ký tự.", null, AlertType.ERROR);
					}
					else
					{
						alert = new Alert("Lôi", "Chiều dài mật khẩu không thể được ít hơn bốn ký tự.", null, AlertType.ERROR);
					}
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// The minimum check on the new password only runs when its text is non-null.
				if (newPasswordField.getString() != null && newPasswordField.getString().length() < minPassLen2)
				{
					Alert alert;
					if (minPassLen2 > 4)
					{
						alert = new Alert("Lôi", "Nâng cao mật khẩu chiều dài không ít hơn sáu ký tự.", null, AlertType.ERROR);
					}
					else
					{
						alert = new Alert("Lôi", "Chiều dài mật khẩu không thể được ít hơn bốn ký tự.", null, AlertType.ERROR);
					}
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// The new password must equal the confirmation exactly; equals is case-sensitive.
				if (!newPasswordField.getString().equals(confirmPasswordField.getString()))
				{
					Alert alert = new Alert("Lôi", "Hai mật khẩu là không phù hợp.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// The account name is remembered on core before sending.
				core.pendingAccount = nameField.getString();
				byte[] nameBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(nameField.getString()), 0, -1);
				byte[] passBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(passwordField.getString()), 0, -1);
				byte[] newPassBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(newPasswordField.getString()), 0, -1);
				// Below scene 1100 a server connection is opened first and GameScreen.connected is
				// set.
				if (GameScreen.activeMenu.sceneId < 1100)
				{
					core.connectServer();
					GameScreen.connected = true;
				}
				// Packet: three one-byte-length-prefixed fields (account, current password, new
				// password), so its size is 3 plus the three encoded lengths; for 8-, 10- and
				// 12-byte fields that is 33 bytes.
				byte[] packet = new byte[3 + nameBytes.length + passBytes.length + newPassBytes.length];
				packet[0] = (byte) nameBytes.length;
				System.arraycopy(nameBytes, 0, packet, 1, nameBytes.length);
				int pos = 1 + nameBytes.length;
				packet[pos++] = (byte) passBytes.length;
				System.arraycopy(passBytes, 0, packet, pos, passBytes.length);
				int pos2 = pos + passBytes.length;
				packet[pos2++] = (byte) newPassBytes.length;
				System.arraycopy(newPassBytes, 0, packet, pos2, newPassBytes.length);
				// Message id by type: 1015 for 15 and 24, 1019 for 26, 1021 for 25.
				int msgId = 0;
				if (formType == 24 || formType == 15)
				{
					msgId = 1015;
				}
				else if (formType == 26)
				{
					msgId = 1019;
				}
				else if (formType == 25)
				{
					msgId = 1021;
				}
				GameScreen.connection.buildPayloadPacket(msgId, packet);
				core.finishForm();
				confirm = true;
				break;
            }

            case 16:
            {
				// Settings packet: byte 0 is the pair count, 5, followed by key/value pairs, key 6
				// the quality cap (index + 1, so 1..5), key 1 auto HP, key 2 HP percent, key 3
				// auto MP, key 4 MP percent. Percent values are the inverse of the buildForm
				// mapping: index 6 gives 90 - 60 = 30.
				byte[] settings = new byte[11];
				settings[0] = 5;
				settings[1] = 6;
				settings[2] = (byte) (autoCureChoice.getSelectedIndex() + 1);
				settings[3] = 1;
				settings[4] = (byte) autoHpChoice.getSelectedIndex();
				settings[5] = 2;
				settings[6] = (byte)(90 - hpPercentChoice.getSelectedIndex() * 10);
				settings[7] = 3;
				settings[8] = (byte) autoMpChoice.getSelectedIndex();
				settings[9] = 4;
				settings[10] = (byte)(90 - mpPercentChoice.getSelectedIndex() * 10);
				// Message 1857 is shared with type 21, which sends a shorter list of pairs in the
				// same count-then-pairs form.
				GameScreen.connection.buildPayloadPacket(1857, settings);
				core.finishForm();
				confirm = true;
				break;
            }

            case 17:
				// Saves the chosen network index and turns the proxy on only for index 1, the
				// second entry; nothing is sent to the server, and since confirm stays false
				// GameScreen.active is set afterwards.
				NetworkConnection.useProxy = (TextUtil.networkIndex = (byte) networkChoice.getSelectedIndex()) == 1;
				TextUtil.saveSettings();
				break;

            case 18:
				// Checks every payroll field; empty fields and integers of zero or more pass, and
				// a negative or unparseable value stops the loop with an alert. Nothing is sent
				// from this case.
				for (int k = ItemTemplate.NAMES.length - 1; k > 0; k--)
				{
					try
					{
						if (amountFields[k - 1].getString() == null || amountFields[k - 1].getString().length() == 0 || Integer.parseInt(amountFields[k - 1].getString()) >= 0)
						{
							continue;
						}
						Alert alert = new Alert("Lôi", "Xin vui lòng nhập một số nguyên lớn hơn 0", null, AlertType.ERROR);
						alert.setTimeout(5000);
						SwordMIDlet.display.setCurrent(alert, this);
						return;
					}
					catch (Exception e)
					{
						Alert alert = new Alert("Lôi", "Xin vui lòng nhập một số nguyên lớn hơn 0", null, AlertType.ERROR);
						alert.setTimeout(5000);
						SwordMIDlet.display.setCurrent(alert, this);
						return;
					}
				}
				break;

            case 19:
            {
				// Works out how many result rows fit on screen: rowHeight is the larger of font
				// 46's height and paintCount, and visibleRows = (screenHeight - 60 - (font 143
				// height + 2) - 4 rows) / rowHeight. For a 320-pixel screen, 20-pixel rows and a
				// 16-pixel header font: (320 - 60 - 18 - 80) / 20 = 8.
				int rowHeight = GameScreen.fontSet.fonts[46].getHeight();
				rowHeight = GameScreen.paintCount > rowHeight ? GameScreen.paintCount : rowHeight;
				int height2 = GameScreen.fontSet.fonts[143].getHeight();
				core.visibleRows = (byte)((GameScreen.screenHeight - 60 - (height2 + 2) - rowHeight * 4) / rowHeight);
				byte[] titleBytes = null;
				if (articleTitleField.getString() != null && articleTitleField.getString().length() > 0)
				{
					titleBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(articleTitleField.getString()), 0, -1);
				}
				// Empty limit fields are filled with "0", which means no limit, before they are
				// checked and parsed.
				if (maxLimitField.getString() == null || maxLimitField.getString().length() == 0)
				{
					maxLimitField.setString("0");
				}
				if (minLimitField.getString() == null || minLimitField.getString().length() == 0)
				{
					minLimitField.setString("0");
				}
				try
				{
					if ((maxLimitField.getString() != null && maxLimitField.getString().length() != 0 && Integer.parseInt(maxLimitField.getString()) < 0) || (minLimitField.getString() != null && minLimitField.getString().length() != 0 && Integer.parseInt(minLimitField.getString()) < 0))
					{
						Alert alert = new Alert("Lôi", "Xin vui lòng nhập lớn hơn hoặc bằng 0", null, AlertType.ERROR);
						alert.setTimeout(5000);
						SwordMIDlet.display.setCurrent(alert, this);
						return;
					}
				}
				catch (Exception e2)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập lớn hơn hoặc bằng 0", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// A filter with no criteria is the 4-byte header alone; otherwise it is 12 bytes
				// plus the title length.
				int length = 4;
				byte[] filter;
				if (titleBytes == null && itemTypeChoice.getSelectedIndex() == 0 && searchQualityChoice.getSelectedIndex() == 0 && (maxLimitField.getString() == null || maxLimitField.getString().length() == 0) && (minLimitField.getString() == null || minLimitField.getString().length() == 0))
				{
					filter = new byte[4];
				}
				else
				{
					// Filter body after the 4-byte header: byte 3 flag 1, byte 4 title length,
					// title bytes, then item kind, one zero byte, quality, two zero bytes, minimum
					// limit and maximum limit, each one byte. With a 6-byte title the kind sits at
					// 11, quality at 13, minimum at 16 and maximum at 17, giving 18 bytes.
					length += 8;
					if (titleBytes != null)
					{
						length = 12 + titleBytes.length;
					}
					filter = new byte[length];
					int pos = 3;
					pos++;
					filter[3] = 1;
					if (titleBytes != null)
					{
						filter[4] = (byte) titleBytes.length;
						System.arraycopy(titleBytes, 0, filter, 5, titleBytes.length);
						pos = 5 + titleBytes.length;
					}
					else
					{
						// With no title, pos steps past byte 4, which is set to a zero length, so
						// the kind lands at byte 5.
						pos++;
						filter[4] = 0;
					}
					byte kind = 0;
					// Choice index 0 means all types and sends kind 0; index i maps to
					// GameScreen.lineKinds[i - 1].
					if (itemTypeChoice.getSelectedIndex() > 0)
					{
						kind = GameScreen.lineKinds[itemTypeChoice.getSelectedIndex() - 1];
					}
					filter[pos++] = kind;
					// skipped positions stay zero
					pos++;
					filter[pos++] = (byte) searchQualityChoice.getSelectedIndex();
					pos += 2;
					filter[pos++] = (byte) Integer.parseInt(minLimitField.getString());
					filter[pos] = (byte) Integer.parseInt(maxLimitField.getString());
				}
				// Header: bytes 0..1 hold page 1 big-endian, and byte 2 the page size, columns
				// times visibleRows.
				TextUtil.writeBigEndianLong(1L, 2, filter, 0);
				// columns = listHeight / visibleRows, so the page size rounds listHeight down to a
				// multiple of visibleRows; for listHeight 43 and 8 rows, columns is 5 and the page
				// size 40.
				core.columns = (byte)(core.listHeight / core.visibleRows);
				filter[2] = (byte)(core.columns * core.visibleRows);
				// The filter is kept on core so later pages can be requested with the same
				// criteria.
				core.filterData = filter;
				// Message 1661 is built for the auction slot and session key, sent with a 30000
				// timeout, and byte 5 of the built packet is recorded in stateCodes[0].
				byte[] packet = GameScreen.connection.buildAddressedPacket((short) core.auctionSlot, GameScreen.gameData.sessionKey, filter, 1661);
				GameScreen.connection.sendWithFlag(1661, packet[5], packet, 30000);
				GameScreen.gameData.stateCodes[0] = packet[5];
				// The market's first bid state, pending action and first id are reset for the new
				// search, when market data exists.
				if (GameScreen.gameData.market != null)
				{
					GameScreen.gameData.market.bidStates[0] = 1;
					GameScreen.gameData.market.pendingAction = null;
					GameScreen.gameData.market.ids[0] = 0;
				}
				core.dataLoaded = false;
				core.finishForm();
				confirm = true;
				// The form is closed before moving to scene 1205, where the results are shown.
				core.navigateTo(1205);
				break;
            }

            case 20:
            {
                // First rejects any negative or unparseable number among quantity, start price,
                // buyout price and duration, with one shared alert.
                try
				{
					if ((quantityField.getString() != null && quantityField.getString().length() != 0 && Integer.parseInt(quantityField.getString()) < 0) || (priceField.getString() != null && priceField.getString().length() != 0 && Integer.parseInt(priceField.getString()) < 0) || (buyoutPriceField.getString() != null && buyoutPriceField.getString().length() != 0 && Integer.parseInt(buyoutPriceField.getString()) < 0) || (durationField.getString() != null && durationField.getString().length() != 0 && Integer.parseInt(durationField.getString()) < 0))
					{
						Alert alert = new Alert("Lôi", "Xin vui lòng nhập lớn hơn hoặc bằng 0", null, AlertType.ERROR);
						alert.setTimeout(5000);
						SwordMIDlet.display.setCurrent(alert, this);
						return;
					}
				}
				catch (Exception e2)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập lớn hơn hoặc bằng 0", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// Quantity, start price and buyout price must each be filled and not zero.
				if (quantityField.getString() == null || quantityField.getString().length() == 0 || Integer.parseInt(quantityField.getString()) == 0)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng điền vào số lượng hàng bán", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (priceField.getString() == null || priceField.getString().length() == 0 || Integer.parseInt(priceField.getString()) == 0)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng điền vào giá đấu giá, và không thể là 0", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (buyoutPriceField.getString() == null || buyoutPriceField.getString().length() == 0 || Integer.parseInt(buyoutPriceField.getString()) == 0)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng điền vào một mức giá, và không thể là 0", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// The buyout price must be strictly higher than the start price; equal values are
				// rejected.
				if (Integer.parseInt(priceField.getString()) >= Integer.parseInt(buyoutPriceField.getString()))
				{
					Alert alert = new Alert("Lôi", "Để đảm bảo quyền lợi của bạn, một mức giá phải cao hơn giá đấu giá", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// An empty duration, or one outside minHours..maxHours, is replaced in the field
				// with the nearest allowed value and an alert explains it; the sale is not sent,
				// so the user must confirm again.
				if (durationField.getString() == null || durationField.getString().length() == 0)
				{
					durationField.setString(Integer.toString(GameScreen.gameData.market.maxHours));
					Alert alert = new Alert("Lôi", "Chiều dài bằng không đầy, mặc định để giúp bạn điền vào chiều dài tối đa thời gian!", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (Integer.parseInt(durationField.getString()) < GameScreen.gameData.market.minHours)
				{
					durationField.setString(Integer.toString(GameScreen.gameData.market.minHours));
					Alert alert = new Alert("Lôi", "Đấu giá là ít hơn so với thời gian tối thiểu, mặc định để giúp quý vị điền trong thời gian tối thiểu!", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (Integer.parseInt(durationField.getString()) > GameScreen.gameData.market.maxHours)
				{
					durationField.setString(Integer.toString(GameScreen.gameData.market.maxHours));
					Alert alert = new Alert("Lôi", "Bán đấu giá là lớn hơn so với thời gian tối đa để giúp bạn điền vào chiều dài tối đa thời gian mặc định!", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// Sale record, 19 bytes: [0] type index - 1, [1] durationNames for that type, [2]
				// group id, [3..6] item id, [7..8] quantity, [9] currency, [10..13] start price,
				// [14..17] buyout price, [18] hours. All multi-byte values are big-endian.
				byte[] sale = new byte[19];
				sale[0] = (byte)(core.selectedEntry.typeIndex - 1);
				sale[1] = GameScreen.gameData.durationNames[core.selectedEntry.typeIndex - 1];
				sale[2] = (byte) core.selectedEntry.groupId;
				TextUtil.writeBigEndianLong(core.selectedEntry.id, 4, sale, 3);
				TextUtil.writeBigEndianLong(Integer.parseInt(quantityField.getString()), 2, sale, 7);
				byte currency2 = GameScreen.gameData.market.currencyCodes[0];
				sale[9] = currency2;
				// Currency code 6 is written as 100 in the sale record.
				if (sale[9] == 6)
				{
					sale[9] = 100;
				}
				// For currency 0, prices are entered in the larger unit and multiplied by 10000; a
				// start price of 3 is sent as 30000.
				int unit = 1;
				if (currency2 == 0)
				{
					unit = 10000;
				}
				TextUtil.writeBigEndianLong(Integer.parseInt(priceField.getString()) * unit, 4, sale, 10);
				TextUtil.writeBigEndianLong(Integer.parseInt(buyoutPriceField.getString()) * unit, 4, sale, 14);
				// Duration is stored in one byte; the range check above keeps it within the
				// market's limits.
				sale[18] = (byte) Integer.parseInt(durationField.getString());
				// The sale is built as message 1663 for the auction slot and session key.
				GameScreen.connection.buildAddressedPacket((short) core.auctionSlot, GameScreen.gameData.sessionKey, sale, 1663);
				core.finishForm();
				confirm = true;
				break;
            }

            case 21:
            {
				// Same settings message 1857 as type 16, with a count of 2: key 7 for using stored
				// life and key 8 for using stored inner force, each 0 for No and 1 for Yes.
				byte[] settings = new byte[5];
				settings[0] = 2;
				settings[1] = 7;
				settings[2] = (byte) lifeSaveChoice.getSelectedIndex();
				settings[3] = 8;
				settings[4] = (byte) innerForceSaveChoice.getSelectedIndex();
				GameScreen.connection.buildPayloadPacket(1857, settings);
				core.finishForm();
				confirm = true;
				break;
            }

            case 22:
                // Only requires non-empty text; nothing is sent from this case, and the text stays
                // in contentField.
                if (contentField.getString() == null || contentField.getString().length() == 0)
				{
					Alert alert = new Alert("Lôi", "Đầu vào không thể có sản phẩm nào", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				break;

            case 23:
                // An empty slogan is replaced with "Không" instead of being rejected.
                if (contentField.getString() == null || contentField.getString().length() == 0)
				{
					contentField.setString("Không");
				}
				break;

            case 27:
            {
				// Checks run in order: account and advanced password, real name, document number,
				// and then the two document-number entries must match.
				if (nameField.getString() == null || passwordField.getString() == null || nameField.getString().length() == 0 || passwordField.getString().length() == 0)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập tên tài khoản và mật khẩu cao cấp.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (contentField.getString() == null || contentField.getString().length() == 0)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập tên thật của bạn, với các tài liệu hợp lệ.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (bindingCountField.getString() == null || bindingCountField.getString().length() == 0)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập một số ID hợp lệ.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (!bindingCountField.getString().equals(documentCodeField.getString()))
				{
					Alert alert = new Alert("Lôi", "Mã số không phù hợp của hai yếu tố đầu vào.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				core.pendingAccount = nameField.getString();
				byte[] nameBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(nameField.getString()), 0, -1);
				byte[] passBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(passwordField.getString()), 0, -1);
				byte[] realNameBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(contentField.getString()), 0, -1);
				byte[] documentBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(bindingCountField.getString()), 0, -1);
				// This path always connects to the server first, unlike the password family, which
				// connects only below scene 1100.
				core.connectServer();
				GameScreen.connected = true;
				// Packet: one-byte-length-prefixed account, password and real name, then the
				// document type (choice index + 1, so 1..3), then the prefixed document number; 6
				// bytes of overhead plus the encoded lengths. Sent as message 1022.
				byte[] packet = new byte[6 + nameBytes.length + passBytes.length + realNameBytes.length + documentBytes.length];
				packet[0] = (byte) nameBytes.length;
				System.arraycopy(nameBytes, 0, packet, 1, nameBytes.length);
				int pos = 1 + nameBytes.length;
				packet[pos++] = (byte) passBytes.length;
				System.arraycopy(passBytes, 0, packet, pos, passBytes.length);
				pos += passBytes.length;
				packet[pos++] = (byte) realNameBytes.length;
				System.arraycopy(realNameBytes, 0, packet, pos, realNameBytes.length);
				pos += realNameBytes.length;
				packet[pos++] = (byte)(documentTypeChoice.getSelectedIndex() + 1);
				packet[pos++] = (byte) documentBytes.length;
				System.arraycopy(documentBytes, 0, packet, pos, documentBytes.length);
				GameScreen.connection.buildPayloadPacket(1022, packet);
				core.finishForm();
				confirm = true;
				break;
            }

            case 28:
            case 29:
            {
				if (nameField.getString() == null || passwordField.getString() == null || nameField.getString().length() == 0 || passwordField.getString().length() == 0)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập tên tài khoản và mật khẩu cao cấp.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				if (bindingCountField.getString() == null || bindingCountField.getString().length() == 0)
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập một số ID hợp lệ.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				byte[] nameBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(nameField.getString()), 0, -1);
				byte[] passBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(passwordField.getString()), 0, -1);
				byte[] documentBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(bindingCountField.getString()), 0, -1);
				core.connectServer();
				GameScreen.connected = true;
				// Packet: one-byte-length-prefixed account, password and binding number, 5 bytes
				// of overhead plus the encoded lengths; type 28 sends message 1024 and type 29
				// sends 1025.
				byte[] packet = new byte[5 + nameBytes.length + passBytes.length + documentBytes.length];
				packet[0] = (byte) nameBytes.length;
				System.arraycopy(nameBytes, 0, packet, 1, nameBytes.length);
				int pos = 1 + nameBytes.length;
				packet[pos++] = (byte) passBytes.length;
				System.arraycopy(passBytes, 0, packet, pos, passBytes.length);
				pos += passBytes.length;
				packet[pos++] = (byte) documentBytes.length;
				System.arraycopy(documentBytes, 0, packet, pos, documentBytes.length);
				int msgType = 1024;
				if (formType == 29)
				{
					msgType = 1025;
				}
				GameScreen.connection.buildPayloadPacket(msgType, packet);
				core.finishForm();
				confirm = true;
				break;
            }

            case 30:
				// Clears items and commands and rebuilds this same form as type 31; modified keeps
				// it on screen instead of returning to previous.
				deleteAll();
				removeCommand(confirmCommand);
				removeCommand(backCommand);
				buildForm(core, 31, null, previous);
				modified = true;
				break;

            case 31:
            case 32:
            case 34:
            {
				// newPasswordField and confirmPasswordField are only created for type 31, so their
				// checks are skipped when they are null for types 32 and 34.
				if (passwordField.getString() == null || (newPasswordField != null && newPasswordField.getString() == null) || (confirmPasswordField != null && confirmPasswordField.getString() == null))
				{
					Alert alert = new Alert("Lôi", "Xin vui lòng nhập các đầy đủ", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// Both the password and, when present, the new lock password need at least 6
				// characters.
				if ((passwordField.getString() != null && passwordField.getString().length() < 6)
					|| (newPasswordField != null && newPasswordField.getString() != null && newPasswordField.getString().length() < 6))
				{
					Alert alert = new Alert("Lôi", "Chiều dài mật khẩu không thể được ít hơn sáu ký tự.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				// Only activation (31) asks for the lock password twice, so only it checks that
				// the two match.
				if (formType == 31 && !newPasswordField.getString().equals(confirmPasswordField.getString()))
				{
					Alert alert = new Alert("Lôi", "Hai mật khẩu là không phù hợp.", null, AlertType.ERROR);
					alert.setTimeout(5000);
					SwordMIDlet.display.setCurrent(alert, this);
					return;
				}
				byte[] passBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(passwordField.getString()), 0, -1);
				byte[] confirmBytes = null;
				byte[] packet;
				// Type 31 sends two one-byte-length-prefixed passwords (advanced, then new lock
				// password); 32 and 34 send only the one lock password. Message ids: 1932 for 31,
				// 1933 for 32, 1934 for 34.
				if (formType == 31)
				{
					confirmBytes = TextUtil.encodeUtf16(TextUtil.encodeUtf8(newPasswordField.getString()), 0, -1);
					packet = new byte[2 + passBytes.length + confirmBytes.length];
				}
				else
				{
					packet = new byte[1 + passBytes.length];
				}
				packet[0] = (byte) passBytes.length;
				System.arraycopy(passBytes, 0, packet, 1, passBytes.length);
				int pos = 1 + passBytes.length;
				if (formType == 31)
				{
					packet[pos++] = (byte) confirmBytes.length;
					System.arraycopy(confirmBytes, 0, packet, pos, confirmBytes.length);
				}
				int msgId = 0;
				if (formType == 31)
				{
					msgId = 1932;
				}
				else if (formType == 32)
				{
					msgId = 1933;
				}
				else if (formType == 34)
				{
					msgId = 1934;
				}
				GameScreen.connection.buildPayloadPacket(msgId, packet);
				core.finishForm();
				confirm = true;
				break;
            }

            case 33:
				// Like type 30, rebuilds in place, here as the type 34 password form.
				deleteAll();
				removeCommand(confirmCommand);
				removeCommand(backCommand);
				buildForm(core, 34, null, previous);
				modified = true;
				break;

            default:
                break;
            }

            // Covers confirm paths that close without sending (1, 7, 9, 17, 18, 22, 23) and types
            // with no case here, such as 2 and 102.
            if (!confirm)
			{
                GameScreen.active = true;
            }
        }

        if (cmd == backCommand)
		{
            // Back closes the form through the game screen; the common tail below still shows
            // previous.
            core.finishForm();
        }

        if (cmd == insertItemsCommand)
		{
            // The body is handed to formatMarkup first; if an item is already attached after that,
            // a second one is refused and the form stays open. Otherwise the item picker, scene
            // 1126, is opened.
            core.formatMarkup(contentField.getString());
            if (core.pendingEntry != null)
			{
                Alert alert = new Alert("Lôi", "Bạn chỉ có thể thêm một mục.", null, AlertType.ERROR);
                alert.setTimeout(5000);
                SwordMIDlet.display.setCurrent(alert, this);
                return;
            }

            core.navigateTo(1126);
        }

        if (cmd == insertQuestCommand)
		{
            // Same check for quests: after expandTags, an attached quest blocks adding another;
            // otherwise scene 1123 opens.
            core.expandTags(contentField.getString());
            if (core.selectedItem2 != null)
			{
                Alert alert = new Alert("Lôi", "Bạn chỉ có thể thêm một nhiệm vụ.", null, AlertType.ERROR);
                alert.setTimeout(5000);
                SwordMIDlet.display.setCurrent(alert, this);
                return;
            }

            core.navigateTo(1123);
        }

        if (cmd == insertSkillCommand)
		{
            core.navigateTo(1219);
        }

        // Reached by every command except the early returns above, including the insert commands
        // after they navigate; it clears connected2, shows previous unless the form was rebuilt,
        // and resets input state.
        GameScreen.connected2 = false;
        if (!modified)
		{
            SwordMIDlet.display.setCurrent(previous);
        }
		InputHelper.resetInputState();
    }

    public final void itemStateChanged(final Item item)
	{
        // Keeps the help text under the network choice in step with the highlighted entry;
        // networkInfoItem exists whenever networkChoice does, since both are created only in type
        // 17.
        if (item == networkChoice)
		{
            networkInfoItem.setText(networkDescriptions[networkChoice.getSelectedIndex()]);
        }
    }
}
