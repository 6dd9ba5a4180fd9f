package unnamed;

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

public final class OperationForm extends Form implements CommandListener, ItemStateListener {
    private static String[] networkDescriptions = {"CMNET，即移动互联网，联网速度较快，移动用户推荐，但少数手机不支持这种连接。", "CMWAP，即移动梦网，会自动使用代理服务器，大多数手机默认连接方式，但此方法有时会很慢，此时请尝试选择CMNET。", "UNINET，联通和电信用户推荐使用。"};
    private static String[] networkNames = {"CMNET", "CMWAP", "UNINET"};
    private Displayable previousScreen;
    MenuScreen game;
    private Command okCommand;
    private Command backCommand;
    private Command addItemCommand;
    private Command addTaskCommand;
    private Command addEmojiCommand;

    private byte formType;

    static String emptyText = "";
    static String emptyText2 = "";
    static String emptyText3 = "";
    static byte unusedFlag;

    TextField quantityField = new TextField("输入id(0-50)", null, 10, 2);
    TextField primaryField = null;
    TextField titleField = new TextField("标题", null, 10, 0);
    TextField contentField = new TextField("内容", null, 40, 0);
    private ChoiceGroup channelChoice = null;
    private ChoiceGroup typeChoice = null;

    private TextField cardNumberField = null;
    private TextField cardPasswordField = null;
    TextField passwordField;
    TextField confirmField;
    TextField newField;
    private TextField idCardField;
    private TextField confirmCertField;
    private ChoiceGroup certTypeChoice = null;
    TextField referrerServerField;
    TextField referrerNameField;
    private ChoiceGroup networkChoice = null;
    private StringItem networkInfoItem = null;
    private ChoiceGroup qualityChoice = null;
    private ChoiceGroup hpPotionChoice = null;
    private ChoiceGroup mpPotionChoice = null;
    private ChoiceGroup hpPercentChoice = null;
    private ChoiceGroup mpPercentChoice = null;
    private ChoiceGroup lifeRecoverChoice = null;
    private ChoiceGroup innerReviveChoice = null;

    TextField[] guildFundFields = null;
    private TextField itemNameField = null;
    private ChoiceGroup itemTypeChoice = null;
    private ChoiceGroup weaponSlotChoice = null;
    private ChoiceGroup itemQualityChoice = null;
    private TextField maxLevelField = null;
    private TextField minLevelField = null;

    private TextField saleCountField = null;
    private TextField startPriceField = null;
    private TextField fixedPriceField = null;
    private TextField auctionDurationField = null;


    public OperationForm(MenuScreen menu, String title, int type, byte[] data, Displayable previous) {
        super(title);
        initForm(menu, type, data, previous);
    }

    private void initForm(MenuScreen menu, int type, byte[] data, Displayable previous) {
        this.game = menu;
        this.previousScreen = previous;
        this.formType = (byte) type;
        this.okCommand = new Command("确定", 4, 1);
        this.backCommand = new Command("返回", 2, 2);

        switch (type) {
            case 1:
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.primaryField = new TextField("输入名字(不超过6个字)", null, 6, 0);
                if (data != null) {
                    this.primaryField.setString(TextUtil.decodeUtf16(data, 0, -1));
                }
                append(this.primaryField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.primaryField);
                break;
            case 2:
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.primaryField = new TextField("收件人", null, 6, 0);
                this.titleField = new TextField("标题", null, 20, 0);
                this.contentField = new TextField("内容", null, 80, 0);
                if (menu.cursor3 == 0) {
                    if (data != null) {
                        this.primaryField.setString(TextUtil.decodeUtf16(data, 0, -1));
                    }
                    append(this.primaryField);
                }
                if (menu.cursor3 == 1) {
                    if (data != null) {
                        this.titleField.setString(TextUtil.decodeUtf16(data, 0, -1));
                    }
                    append(this.titleField);
                }
                if (menu.cursor3 == 2) {
                    if (data != null) {
                        this.contentField.setString(TextUtil.decodeUtf16(data, 0, -1));
                    }
                    append(this.contentField);
                }
                break;
            case 3:
            case 4:
            case 5:
                this.channelChoice = new ChoiceGroup("频道", 1);
                addCommand(this.okCommand);
                this.addEmojiCommand = new Command("插入表情", 2, 2);
                this.addItemCommand = new Command("插入物品", 2, 2);
                this.addTaskCommand = new Command("插入任务", 2, 2);
                this.contentField = new TextField("内容", null, 60, 0);
                addCommand(this.addEmojiCommand);
                addCommand(this.addItemCommand);
                addCommand(this.addTaskCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.channelChoice.deleteAll();
                if (data != null) {
                    menu.statusText = TextUtil.decodeUtf16(data, 0, data.length);
                } else {
                    menu.cursorX = 0;
                    menu.statusText = null;
                }
                if (type == 3) {
                    append(this.contentField);
                    this.channelChoice.insert(0, "地区频道", null);
                    this.channelChoice.insert(1, "世界频道(消耗道具)", null);
                    this.channelChoice.insert(2, "阵营频道", null);
                    this.channelChoice.insert(3, "帮会频道", null);
                    this.channelChoice.insert(4, "小队频道", null);
                    this.channelChoice.setSelectedIndex(1, true);
                } else if (type == 5) {
                    append(this.contentField);
                    if (menu.pageIndex3 == 2) {
                        this.channelChoice.insert(0, "阵营频道", null);
                        menu.rgbValue = 6;
                    } else if (menu.pageIndex3 == 1) {
                        this.channelChoice.insert(0, "世界频道", null);
                        menu.rgbValue = 1;
                    } else if (menu.pageIndex3 == 3) {
                        this.channelChoice.insert(0, "帮会频道", null);
                        menu.rgbValue = 7;
                    } else if (menu.pageIndex3 == 4) {
                        this.channelChoice.insert(0, "小队频道", null);
                        menu.rgbValue = 4;
                    } else if (menu.pageIndex3 == 5) {
                        this.channelChoice.insert(0, "地区频道", null);
                        menu.rgbValue = 3;
                    }
                    this.channelChoice.setSelectedIndex(0, true);
                } else if (type == 4) {
                    this.channelChoice.insert(0, "私聊频道", null);
                    this.channelChoice.setSelectedIndex(0, true);
                    menu.rgbValue = 5;
                    if (menu.statusText != null) {
                        this.primaryField = new TextField("接收人：", null, 6, 131072);
                        this.primaryField.setString(menu.statusText);
                    } else {
                        this.primaryField = new TextField("接收人：", null, 6, 0);
                    }
                    append(this.primaryField);
                    append(this.contentField);
                    Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.contentField);
                }
                if (menu.clipItem != null) {
                    String str;
                    if ((str = this.contentField.getString()) == null) {
                        str = "";
                    }
                    this.contentField.setString(str + "/i" + this.game.clipItem.name + "i/");
                }
                append(this.channelChoice);
                break;
            default:
                break;
            case 7:
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                append(this.quantityField);
                break;
            case 8:
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.primaryField = null;
                this.primaryField = new TextField("账户名", null, 16, 1);
                this.passwordField = new TextField("密码", null, 16, '\u0000' | 0x01 | '\u0000' | 0x10000);
                // No saved account gives no data (setString(null) fails in MicroEmulator).
                if (data != null) {
                    this.primaryField.setString(TextUtil.decodeUtf16(data, 0, -1));
                }
                append(this.primaryField);
                append(this.passwordField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.primaryField);
                break;
            case 9:
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.primaryField = new TextField("*账户名(4~16位数字或字母)", null, 16, '\u0000' | 0x01 | '\u0000' | 0);
                this.passwordField = new TextField("*密码(4~16位数字或字母)", null, 16, '\u0000' | 0x01 | '\u0000' | 0x10000);
                this.confirmField = new TextField("*确认密码(4~16位数字或字母)", null, 16, '\u0000' | 0x01 | '\u0000' | 0x10000);

                String str;
                str = TextUtil.readProperty("Refer-ServerID");
                this.referrerServerField = new TextField("推荐人所在游戏区(填写阿拉伯数字编号)", str, 10, 2);
                String str2;
                str2 = TextUtil.readProperty("Refer-UserName");
                this.referrerNameField = new TextField("推荐人的角色名称(不超过6个字)", str2, 6, '\u0000' | 0 | '\u0000' | 0);
                append("前面带*的是必填项目，其余项目可不填");
                append(this.primaryField);
                append(this.passwordField);
                append(this.confirmField);
                append("以下为选填内容");
                append(this.referrerServerField);
                append(this.referrerNameField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.primaryField);
                break;

            case 10:
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.cardNumberField = new TextField("输入充值卡卡号", null, 40, 2);
                this.cardPasswordField = new TextField("输入充值卡密码", null, 40, 2);
                append(this.cardNumberField);
                append(this.cardPasswordField);
                append("您选择的是" + (menu.choice == 1 ? " 移动 " : " 联通 ") + GameStrings.tierDescriptions[menu.cursor3]);
                append("支持全国卡面额10元、20元、30元、50元、100元、300元、500元\n支持江苏地方卡面额30元、50元、100元\n支持浙江地方卡面额20元、30元、50元、100元\n支持辽宁地方卡面额50元、100元\n支持福建地方卡面额50元、100元\n为了确保您的个人利益，请不要使用非上述地区及面额的地区卡，建议使用全国卡进行充值。");
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.cardNumberField);
                break;
            case 11: {
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                int i = 60;
                String str3 = "";
                if (data != null) {
                    i = TextUtil.readInt(data, 0, 4);
                    str3 = TextUtil.decodeUtf16(data, 4, -1);
                }
                this.primaryField = new TextField("输入内容(" + i + "字以内)", null, i, '\u0000' | 0000 | '\u0000' | 0);
                this.primaryField.setString(str3);
                append(this.primaryField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.primaryField);
                break;
            }
            case 12:
                this.typeChoice = new ChoiceGroup("类型", 4);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.typeChoice.insert(0, "充值类问题", null);
                this.typeChoice.insert(1, "帐号问题", null);
                this.typeChoice.insert(2, "游戏BUG", null);
                this.typeChoice.insert(3, "举报骚扰", null);
                this.typeChoice.insert(4, "游戏建议", null);
                this.typeChoice.insert(5, "异常行为举报", null);
                this.typeChoice.insert(6, "其他问题", null);
                append(this.typeChoice);
                this.contentField = new TextField("内容", null, 60, 0);
                append(this.contentField);
                for (int i = 0; i < GameStrings.contactTexts.length; i++) {
                    append(GameStrings.contactTexts[i]);
                }

                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.typeChoice);
                if (data != null) {
                    this.contentField.setString(TextUtil.decodeUtf16(data, 0, -1));
                }
                break;

            case 15:
            case 24:
            case 25:
            case 26:
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                String name = "";
                String text = "";
                String text2 = "";
                int maxLength1 = 16;
                int maxLength2 = 16;
                if (type == 24 || type == 15) {
                    name = "原密码(4~16位数字或字母)";
                    text = "新密码(4~16位数字或字母)";
                    text2 = "新密码确认(4~16位数字或字母)";
                } else if (type == 26) {
                    name = "账号密码(4~16位数字或字母)";
                    text = "高级密码(6~12位数字或字母)";
                    text2 = "确认高级密码(6~12位数字或字母)";
                    maxLength2 = 12;
                } else if (type == 25) {
                    maxLength1 = 12;
                    name = "高级密码(6~12位数字或字母)";
                    text = "新账号密码(4~16位数字或字母)";
                    text2 = "确认新账号密码(4~16位数字或字母)";
                }
                this.primaryField = new TextField("账户名", null, 16, '\u0000' | 0x01 | '\u0000' | 0x0);
                this.passwordField = new TextField(name, null, maxLength1, '\u0000' | 0x01 | '\u0000' | 0x10000);
                this.newField = new TextField(text, null, maxLength2, '\u0000' | 0x01 | '\u0000' | 0x10000);
                this.confirmField = new TextField(text2, null, maxLength2, '\u0000' | 0x01 | '\u0000' | 0x10000);
                if (data != null) {
                    this.primaryField.setString(TextUtil.decodeUtf16(data, 0, -1));
                }
                append(this.primaryField);
                append(this.passwordField);
                append(this.newField);
                append(this.confirmField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.primaryField);
                break;

            case 16: { // 自动用药设置
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                if ((TextUtil.settingsFlags & 4) == 0) {
                    this.qualityChoice = new ChoiceGroup("自动吃药的最高品质限制", 4);
                } else {
                    this.qualityChoice = new ChoiceGroup("自动吃药的最高品质限制", 1);
                }
                this.qualityChoice.insert(0, "白", null);
                this.qualityChoice.insert(1, "绿", null);
                this.qualityChoice.insert(2, "紫", null);
                this.qualityChoice.insert(3, "金", null);
                this.qualityChoice.insert(4, "红", null);
                if (TextUtil.cacheLimit == 0) {
                    this.qualityChoice.setSelectedIndex(0, true);
                } else {
                    this.qualityChoice.setSelectedIndex((TextUtil.cacheLimit - 1), true);
                }

                this.hpPotionChoice = new ChoiceGroup("是否自动吃药恢复HP", 1);
                this.hpPotionChoice.insert(0, "否", null);
                this.hpPotionChoice.insert(1, "是", null);
                this.hpPotionChoice.setSelectedIndex(TextUtil.vibrationLevel, true);
                this.mpPotionChoice = new ChoiceGroup("是否自动吃药恢复MP", 1);
                this.mpPotionChoice.insert(0, "否", null);
                this.mpPotionChoice.insert(1, "是", null);
                this.mpPotionChoice.setSelectedIndex(TextUtil.lives, true);

                if ((TextUtil.settingsFlags & 4) == 0) {
                    this.hpPercentChoice = new ChoiceGroup("剩余HP百分比(10%-90%)", 4);
                } else {
                    this.hpPercentChoice = new ChoiceGroup("剩余HP百分比(10%-90%)", 1);
                }
                for (int i = 0; i < 9; i++) {
                    this.hpPercentChoice.insert(i, (90 - i * 10) + "", null);
                }
                int hpIndex;
                if ((hpIndex = (90 - (TextUtil.playerLevel & 255)) / 10) == 9) {
                    hpIndex = 8;
                }
                this.hpPercentChoice.setSelectedIndex(hpIndex, true);

                if ((TextUtil.settingsFlags & 4) == 0) {
                    this.mpPercentChoice = new ChoiceGroup("剩余MP百分比(10%-90%)", 4);
                } else {
                    this.mpPercentChoice = new ChoiceGroup("剩余MP百分比(10%-90%)", 1);
                }
                for (int i = 0; i < 9; i++) {
                    this.mpPercentChoice.insert(i, (90 - i * 10) + "", null);
                }
                int mpIndex;
                if ((mpIndex = (90 - (TextUtil.fontIndex & 255)) / 10) == 9) {
                    mpIndex = 8;
                }
                this.mpPercentChoice.setSelectedIndex(mpIndex, true);

                append(this.qualityChoice);
                append(this.hpPotionChoice);
                append(this.hpPercentChoice);
                append(this.mpPotionChoice);
                append(this.mpPercentChoice);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.qualityChoice);
                break;
            }

            case 17: // 网络设置
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.networkChoice = new ChoiceGroup("网络类型", 1);
                for (int i = 0; i < networkNames.length; i++) {
                    if (TextUtil.networkIndex == i) {
                        this.networkChoice.insert(i, networkNames[i] + "(当前)", null);
                    } else {
                        this.networkChoice.insert(i, networkNames[i], null);
                    }
                }
                this.networkChoice.setSelectedIndex(TextUtil.networkIndex, true);
                append(this.networkChoice);
                this.networkInfoItem = new StringItem("", networkDescriptions[TextUtil.networkIndex]);
                append(this.networkInfoItem);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.networkChoice);
                setItemStateListener(this);
                break;

            case 18: {
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.guildFundFields = new TextField[(PlayerState.rankNames.length - 1)];
                append("帮会共有工资" + MenuScreen.player.playerState.totalPoints);
                append("请设置额度（上限9999）");

                int i = PlayerState.rankNames.length - 1;
                while (i > 0) {
                    this.guildFundFields[i - 1] = new TextField(PlayerState.rankNames[i], null, 4, 2);
                    this.guildFundFields[i - 1].setString(MenuScreen.player.playerState.secondaryValues[i - 1] + "");
                    append(this.guildFundFields[i - 1]);
                    i--;
                }
                break;
            }

            case 19: // 拍卖搜索条件
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.itemNameField = new TextField("物品名称", null, 20, 0);
                this.itemTypeChoice = new ChoiceGroup("物品类型", 4);
                for (int i = 0; i < Item2.categoryNames.length; i++) {
                    this.itemTypeChoice.insert(i, Item2.categoryNames[i], null);
                }
                this.itemTypeChoice.setSelectedIndex(0, true);
                this.weaponSlotChoice = new ChoiceGroup("武器部位(物品类型必须选武器装备，此项才有效)", 4);
                this.weaponSlotChoice.insert(0, "全部", null);
                if (Item2.slotNames != null) {
                    for (int i = 1; i < Item2.slotNames.length + 1; i++) {
                        this.weaponSlotChoice.insert(i, Item2.slotNames[i - 1], null);
                    }
                }
                this.weaponSlotChoice.setSelectedIndex(0, true);
                this.itemQualityChoice = new ChoiceGroup("物品品质", 4);
                for (int i = 0; i < Item2.qualityNames.length; i++) {
                    this.itemQualityChoice.insert(i, Item2.qualityNames[i], null);
                }
                this.itemQualityChoice.setSelectedIndex(0, true);
                this.maxLevelField = new TextField("最高等级限制(0表示无限制)", null, 4, 2);
                this.minLevelField = new TextField("最低等级限制(0表示无限制)", null, 4, 2);
                append(this.itemNameField);
                append(this.itemTypeChoice);
                append(this.itemQualityChoice);
                append(this.weaponSlotChoice);
                append(this.maxLevelField);
                append(this.minLevelField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.itemNameField);
                break;

            case 20: { //填写拍卖出售大表单
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                byte b = MenuScreen.player.auction.itemIds[0];

                String currencyName;
                currencyName = MenuScreen.getCurrencyName(b);
                this.saleCountField = new TextField("要出售的数量", null, 3, 2);
                if (menu.selectedItem.count == 1) {
                    this.saleCountField.setString(Integer.toString(1));
                }
                this.startPriceField = new TextField("起拍价(" + currencyName + ")", null, 8, 2);
                this.fixedPriceField = new TextField("一口价(" + currencyName + ")" + "(必须填写，不能是0)", null, 8, 2);
                this.auctionDurationField = new TextField("拍卖时长（单位：小时,最短" + MenuScreen.player.auction.speed + "小时,最长" + MenuScreen.player.auction.range + "小时）", null, 3, 2);
                this.auctionDurationField.setString(Integer.toString(MenuScreen.player.auction.range));
                append("物品：" + menu.selectedItem.name);
                append("现有数量：" + menu.selectedItem.count);
                append(this.saleCountField);
                int currencyCount = MenuScreen.getCount(b);
                append("现有货币：" + currencyCount + "(" + currencyName + ")");
                if (b == 0) {
                    append("（1金=100银=10000铜）");
                    append("手续费为起拍价的 " + MenuScreen.player.auction.defense + "% ,最低扣除1铜,不退还");
                }

                append(this.startPriceField);
                append(this.fixedPriceField);
                append(this.auctionDurationField);
                if (menu.selectedItem.count > 1) {
                    Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.saleCountField);
                } else {
                    Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.startPriceField);
                }
                break;
            }

            case 21: // 脱离战斗恢复设置
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.lifeRecoverChoice = new ChoiceGroup("是否脱离战斗时使用生命储值补满生命", 1);
                this.lifeRecoverChoice.insert(0, "否", null);
                this.lifeRecoverChoice.insert(1, "是", null);
                if (TextUtil.musicVolume == 1) {
                    this.lifeRecoverChoice.setSelectedIndex(1, true);
                } else {
                    this.lifeRecoverChoice.setSelectedIndex(0, true);
                }

                this.innerReviveChoice = new ChoiceGroup("是否脱离战斗时使用内力储值补满内力", 1);
                this.innerReviveChoice.insert(0, "否", null);
                this.innerReviveChoice.insert(1, "是", null);
                if (TextUtil.soundVolume == 1) {
                    this.innerReviveChoice.setSelectedIndex(1, true);
                } else {
                    this.innerReviveChoice.setSelectedIndex(0, true);
                }
                append("生命储值剩余:");
                append("" + MenuScreen.player.goldValue);
                append(this.lifeRecoverChoice);
                append("内力储值剩余:");
                append("" + MenuScreen.player.cost);
                append(this.innerReviveChoice);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.lifeRecoverChoice);

                break;

            case 22: {
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);

                int len1 = data[3] & 255;
                String s = TextUtil.decodeUtf16(data, 4, len1);
                int offset = len1 + 4;

                int len2 = TextUtil.readInt(data, offset, 2);
                offset += 2;
                String prompt = TextUtil.decodeUtf16(data, offset, len2);
                this.contentField = new TextField(s, null, 200, 0);
                append(this.contentField);
                append(prompt);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.contentField);
            }
                break;

            case 23:
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.contentField = new TextField("请填写宣战口号：", null, 60, 0);
                append(this.contentField);
                String guildName = TextUtil.decodeUtf16(TextUtil.encodeUtf16(data, 0, -1), 0, -1);
                append("将向帮会：" + guildName + " 发起帮战！");
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.contentField);
                break;

            case 27: // 个人实名注册
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.primaryField = new TextField("账户名", null, 16, '\u0000' | 0x01 | '\u0000' | 0);
                this.passwordField = new TextField("高级密码", null, 12, '\u0000' | 0x01 | '\u0000' | 0x10000);
                if (data != null) {
                    this.primaryField.setString(TextUtil.decodeUtf16(data, 0, -1));
                }
                this.contentField = new TextField("真实姓名（与证件一致）", null, 20, '\u0000' | 0 | '\u0000' | 0);
                this.certTypeChoice = new ChoiceGroup("有效证件类型", 1);
                this.certTypeChoice.insert(0, "身份证", null);
                this.certTypeChoice.insert(1, "军官证", null);
                this.certTypeChoice.insert(2, "学生证", null);
                this.certTypeChoice.setSelectedIndex(0, true);
                this.idCardField = new TextField("输入有效证件号码", null, 40, '\u0000' | 0x1 | '\u0000' | 0);
                this.confirmCertField = new TextField("确认有效证件号码", null, 40, '\u0000' | 0x1 | '\u0000' | 0);
                append(this.primaryField);
                append(this.passwordField);
                append(this.contentField);
                append(this.certTypeChoice);
                append(this.idCardField);
                append(this.confirmCertField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.primaryField);
                break;

            case 28: // 个人补绑身份证
            case 29: // 个人解绑身份证
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.primaryField = new TextField("账户名", null, 16, '\u0000' | 0x01 | '\u0000' | 0);
                this.passwordField = new TextField("高级密码", null, 12, '\u0000' | 0x01 | '\u0000' | 0x10000);
                this.idCardField = new TextField("绑定证件号码", null, 40, '\u0000' | 0 | '\u0000' | 0);
                if (data != null) {
                    this.primaryField.setString(TextUtil.decodeUtf16(data, 0, -1));
                }
                append(this.primaryField);
                append(this.passwordField);
                append(this.idCardField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.primaryField);
                break;

            case 30: { // 启动安全锁
                this.okCommand = new Command("激活", 4, 1);
                this.backCommand = new Command("取消", 2, 2);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                String serverName = "激活安全锁后可以开启物品保护功能，确保个人财产安全。每次登陆后第一次拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，需要输入安全锁密码。\n是否激活？";
                append(serverName);
                break;
            }

            case 31: // 启动安全锁
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.passwordField = new TextField("输入高级密码激活(6~12位数字或字母)", null, 12, '\u0000' | 0x01 | '\u0000' | 0x10000);
                this.newField = new TextField("设置安全锁密码(6~12位数字或字母)", null, 12, '\u0000' | 0x01 | '\u0000' | 0x10000);
                this.confirmField = new TextField("确认安全锁密码(6~12位数字或字母)", null, 12, '\u0000' | 0x01 | '\u0000' | 0x10000);
                String serverName2 = "激活安全锁后可以开启物品保护功能，确保个人财产安全。每次登陆后第一次拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，需要输入安全锁密码。\n是否激活？";
                append(serverName2);
                append(this.passwordField);
                append(this.newField);
                append(this.confirmField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.passwordField);
                break;

            case 32:
                this.okCommand = new Command("解除", 4, 1);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.passwordField = new TextField("输入安全锁密码(6~12位数字或字母)", null, 12, '\u0000' | 0x01 | '\u0000' | 0x10000);
                String serverName3 = "解除安全锁后，拍卖/交易/贩卖物品/丢弃道具/打造/炼化/强化/消费天空币和工资将不再需要输入安全锁密码。您可以自由的交易和消费了，您下线后安全锁将自动开启。";
                append(serverName3);
                append(this.passwordField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.passwordField);
                break;

            case 33: {
                this.okCommand = new Command("关闭", 4, 1);
                this.backCommand = new Command("取消", 2, 2);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                String serverName4 = "安全锁关闭后将不在对您的个人财产进行保护，每次登陆后进行拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，不再需要输入安全锁密码。\n是否关闭？";
                append(serverName4);
                break;
            }

            case 34:
                this.backCommand = new Command("取消", 2, 2);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.passwordField = new TextField("输入安全锁密码(6~12位数字或字母)", null, 12, '\u0000' | 0x01 | '\u0000' | 0x10000);
                String serverName5 = "安全锁关闭后将不在对您的个人财产进行保护，每次登陆后进行拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，不再需要输入安全锁密码。\n是否关闭？";
                append(serverName5);
                append(this.passwordField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.passwordField);
                break;

            case 102:
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                setCommandListener(this);
                this.quantityField = new TextField("输入数量：", null, 2, 2);
                append(this.quantityField);
                Display.getDisplay(SwordMIDlet.instance).setCurrentItem(this.quantityField);
                break;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // set when the form was rebuilt in place and has to stay on screen
        boolean formReplaced = false;
        if (command == this.okCommand) {
            boolean isHandled = false;
            switch (this.formType) {
                case 1: {
                    String str2;
                    if ((str2 = this.primaryField.getString()) != null && str2.length() != 0) {
                        if (str2.length() > 0) {
                            int offset = 0;
                            int idx = 0;
                            char[] data = str2.toCharArray();
                            char[] buffer = new char[data.length];
                            // strip line breaks
                            while (offset != data.length) {
                                char c;
                                if ((c = data[offset++]) != '\r' && c != '\n') {
                                    buffer[idx++] = c;
                                }
                            }
                            if (buffer[0] == 0) {
                                return;
                            }
                            this.primaryField.setString(new String(buffer, 0, idx));
                        }
                        break;
                    }

                    return;
                }
                case 3:
                case 4:
                case 5: {
                    if (this.contentField.getString() != null && this.contentField.getString().length() != 0) {
                        if (this.formType == 4 && (this.primaryField.getString() == null || this.primaryField.getString().length() == 0)) {
                            Alert alert;
                            (alert = new Alert("错误", "请输入接收人的名字", null, AlertType.ERROR)).setTimeout(5000);
                            SwordMIDlet.display.setCurrent(alert, this);
                            return;
                        }
                        int i = (byte) this.game.rgbValue;
                        if (this.formType == 3) {
                            int selected = this.channelChoice.getSelectedIndex();
                            if (selected == 0) {
                                i = 3;
                            }
                            if (selected == 1) {
                                i = 1;
                            }
                            if (selected == 2) {
                                i = 6;
                            }
                            if (selected == 3) {
                                i = 7;
                            }
                            if (selected == 4) {
                                i = 4;
                            }
                        }

                        this.game.statusText = this.primaryField != null ? this.primaryField.getString() : null;
                        this.game.sendChat((byte) i, (byte) 0, this.game.statusText, this.contentField.getString());
                        this.game.resetAll();
                        isHandled = true;
                        break;
                    }

                    this.game.clipItem = null;
                    this.game.colorBrush = null;
                    Alert alert2;
                    (alert2 = new Alert("错误", "不能发送空内容", null, AlertType.ERROR)).setTimeout(5000);
                    SwordMIDlet.display.setCurrent(alert2, this);
                    return;
                }

                case 7: {
                    if (this.quantityField.getString() != null && this.quantityField.getString().length() != 0) {
                        try {
                            if (this.quantityField.getString() == null || this.quantityField.getString().length() == 0 || Integer.parseInt(this.quantityField.getString()) >= 0) break;
                            Alert alert3;
                            (alert3 = new Alert("错误", "请输入大于0的整数", null, AlertType.ERROR)).setTimeout(5000);
                            SwordMIDlet.display.setCurrent(alert3, this);
                            return;
                        } catch (Exception e) {
                            Alert alert4;
                            (alert4 = new Alert("错误", "请输入大于0的整数", null, AlertType.ERROR)).setTimeout(5000);
                            SwordMIDlet.display.setCurrent(alert4, this);
                            return;
                        }
                    } else {
                        Alert alert5;
                        (alert5 = new Alert("错误", "请输入数值。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert5, this);
                        return;
                    }
                }

                case 9: {
                    if (this.primaryField.getString() == null || this.passwordField.getString() == null || this.confirmField.getString() == null) {
                        Alert alert;
                        (alert = new Alert("错误", "请分别输入帐户名、密码和确认密码。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert, this);
                        return;
                    }
                    if (this.primaryField.getString().length() < 4) {
                        Alert alert6;
                        (alert6 = new Alert("错误", "账户名不能小于四个字符。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert6, this);
                        return;
                    } else if (this.passwordField.getString().length() < 4) {
                        Alert alert6;
                        (alert6 = new Alert("错误", "密码长度不能小于四个字符。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert6, this);
                        return;
                    } else if (!this.passwordField.getString().equals(this.confirmField.getString())) {
                        Alert alert6;
                        (alert6 = new Alert("错误", "两次输入的密码不一致。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert6, this);
                        return;
                    }

                    if (this.referrerServerField.getString() != null && this.referrerServerField.getString().length() > 0 && (this.referrerNameField.getString() == null || this.referrerNameField.getString().length() == 0)) {
                        Alert alert;
                        (alert = new Alert("错误", "请输入正确的推荐人名称", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert, this);
                        return;
                    }
                    if (this.referrerNameField.getString() != null && this.referrerNameField.getString().length() > 0 && (this.referrerServerField.getString() == null || this.referrerServerField.getString().length() == 0)) {
                        Alert alert;
                        (alert = new Alert("错误", "请输入推荐人所在的游戏大区的区号", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert, this);
                        return;
                    }
                    try {
                        if (this.referrerServerField.getString() == null || this.referrerServerField.getString().length() == 0 || Integer.parseInt(this.referrerServerField.getString()) > 0) break;
                        Alert alert;
                        (alert = new Alert("错误", "请输入正确的区号（非零阿拉伯数字）", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert, this);
                        return;
                    } catch (Exception e2) {
                        Alert alert;
                        (alert = new Alert("错误", "请输入正确的区号（非零阿拉伯数字）", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert, this);
                        return;
                    }
                }

                case 10: {
                    if (this.cardNumberField.getString() == null || this.cardPasswordField.getString() == null || this.cardNumberField.getString().length() == 0 || this.cardPasswordField.getString().length() == 0) {
                        Alert alert;
                        (alert = new Alert("错误", "请分别输入充值卡号和密码。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert, this);
                        return;
                    }
                    byte[] bytes = TextUtil.encodeUtf8(this.cardNumberField.getString());
                    bytes = TextUtil.encodeUtf16(bytes, 0, -1);
                    byte[] bytes2 = TextUtil.encodeUtf8(this.cardPasswordField.getString());
                    bytes2 = TextUtil.encodeUtf16(bytes2, 0, -1);
                    byte[] data = new byte[4 + bytes.length + 1 + bytes2.length];
                    if (this.game.choice == 1) {
                        data[0] = 1;
                    } else if (this.game.choice == 2) {
                        data[0] = 2;
                    } else if (this.game.choice == 3) {
                        data[0] = 12;
                    }
                    int i = this.game.killCount;
                    TextUtil.writeInt(i, 2, data, 1);
                    data[3] = (byte) bytes.length;
                    System.arraycopy(bytes, 0, data, 4, bytes.length);
                    i = 4 + bytes.length;
                    data[i++] = (byte) bytes2.length;
                    System.arraycopy(bytes2, 0, data, i, bytes2.length);
                    MenuScreen.network.buildPayloadPacket(1843, data);
                    this.game.resetAll();
                    isHandled = true;
                    break;
                }

                case 12: {
                    if (this.contentField.getString() != null && this.contentField.getString().length() != 0) {
                        byte[] data;
                        byte category = (byte) (this.typeChoice.getSelectedIndex() + 1);
                        byte[] arrBytes = TextUtil.encodeUtf8(this.contentField.getString());
                        arrBytes = TextUtil.encodeUtf16(arrBytes, 0, -1);
                        if (arrBytes != null) {
                            data = new byte[3 + arrBytes.length];
                            data[0] = category;
                            TextUtil.writeInt(arrBytes.length, 2, data, 1);
                            System.arraycopy(arrBytes, 0, data, 3, arrBytes.length);
                        } else {
                            data = new byte[3];
                            data[0] = category;
                            TextUtil.writeInt(0L, 2, data, 1);
                        }
                        MenuScreen.network.buildPayloadPacket(1841, data);
                        this.game.resetAll();
                        isHandled = true;
                        break;
                    } else {
                        return;
                    }
                }

                case 15:
                case 24:
                case 25:
                case 26: {
                    int minPasswordLength = 4;
                    int minNewPasswordLength = 4;
                    if (this.formType == 26) {
                        minNewPasswordLength = 6;
                    }
                    if (this.formType == 25) {
                        minPasswordLength = 6;
                    }
                    if (this.primaryField.getString() != null && this.passwordField.getString() != null && this.confirmField.getString() != null) {

                        if (this.primaryField.getString() != null && this.primaryField.getString().length() < 4) {
                            Alert alert;
                            (alert = new Alert("错误", "账户名不能小于四个字符。", null, AlertType.ERROR)).setTimeout(5000);
                            SwordMIDlet.display.setCurrent(alert, this);
                            return;
                        }
                        if (this.passwordField.getString() != null && this.passwordField.getString().length() < minPasswordLength) {
                            Alert alert6;
                            if (minPasswordLength > 4) {
                                (alert6 = new Alert("错误", "高级密码长度不能小于六个字符。", null, AlertType.ERROR)).setTimeout(5000);
                            } else {
                                (alert6 = new Alert("错误", "密码长度不能小于四个字符。", null, AlertType.ERROR)).setTimeout(5000);
                            }
                            SwordMIDlet.display.setCurrent(alert6, this);
                            return;
                        }
                        if (this.newField.getString() != null && this.newField.getString().length() < minNewPasswordLength) {
                            Alert alert6;
                            if (minNewPasswordLength > 4) {
                                (alert6 = new Alert("错误", "高级密码长度不能小于六个字符。", null, AlertType.ERROR)).setTimeout(5000);
                            } else {
                                (alert6 = new Alert("错误", "密码长度不能小于四个字符。", null, AlertType.ERROR)).setTimeout(5000);
                            }
                            SwordMIDlet.display.setCurrent(alert6, this);
                            return;
                        }
                        if (!this.newField.getString().equals(this.confirmField.getString())) {
                            Alert alert;
                            (alert = new Alert("错误", "两次输入的密码不一致。", null, AlertType.ERROR)).setTimeout(5000);
                            SwordMIDlet.display.setCurrent(alert, this);
                            return;
                        }
                        this.game.lastText = this.primaryField.getString();
                        byte[] bytes3 = TextUtil.encodeUtf8(this.primaryField.getString());
                        bytes3 = TextUtil.encodeUtf16(bytes3, 0, -1);
                        byte[] bytes4 = TextUtil.encodeUtf8(this.passwordField.getString());
                        bytes4 = TextUtil.encodeUtf16(bytes4, 0, -1);
                        byte[] bytes5 = TextUtil.encodeUtf8(this.newField.getString());
                        bytes5 = TextUtil.encodeUtf16(bytes5, 0, -1);
                        if (MenuScreen.treeRoot.nodeKey < 1100) {
                            this.game.startNetwork();
                            MenuScreen.paused = true;
                        }
                        byte[] data = new byte[3 + bytes3.length + bytes4.length + bytes5.length];
                        data[0] = (byte) bytes3.length;
                        System.arraycopy(bytes3, 0, data, 1, bytes3.length);
                        int i = 1 + bytes3.length;
                        data[i++] = (byte) bytes4.length;
                        System.arraycopy(bytes4, 0, data, i, bytes4.length);
                        i += bytes4.length;
                        data[i++] = (byte) bytes5.length;
                        System.arraycopy(bytes5, 0, data, i, bytes5.length);
                        int messageId = 0;
                        if (this.formType != 24 && this.formType != 15) {
                            if (this.formType == 26) {
                                messageId = 1019;
                            } else if (this.formType == 25) {
                                messageId = 1021;
                            }
                        } else {
                            messageId = 1015;
                        }
                        MenuScreen.network.buildPayloadPacket(messageId, data);
                        this.game.resetAll();
                        isHandled = true;
                        break;
                    }
                    Alert alert;
                    (alert = new Alert("错误", "请分别输入帐户名、密码和确认密码。", null, AlertType.ERROR)).setTimeout(5000);
                    SwordMIDlet.display.setCurrent(alert, this);
                    return;
                }

                case 16: { // 自动用药设置
                    byte[] data = new byte[5 * 2 + 1];
                    data[0] = 5;
                    data[1] = 6;
                    data[2] = (byte) (this.qualityChoice.getSelectedIndex() + 1);
                    data[3] = 1;
                    data[4] = (byte) this.hpPotionChoice.getSelectedIndex();
                    data[5] = 2;
                    data[6] = (byte) (90 - this.hpPercentChoice.getSelectedIndex() * 10);
                    data[7] = 3;
                    data[8] = (byte) this.mpPotionChoice.getSelectedIndex();
                    data[9] = 4;
                    data[10] = (byte) (90 - this.mpPercentChoice.getSelectedIndex() * 10);
                    MenuScreen.network.buildPayloadPacket(1857, data);
                    this.game.resetAll();
                    isHandled = true;
                    break;
                }

                case 18: {
                    int i = PlayerState.rankNames.length - 1;
                    while (i > 0) {
                        try {
                            if (this.guildFundFields[i - 1].getString() == null || this.guildFundFields[i - 1].getString().length() == 0) {
                            } else if (Integer.parseInt(this.guildFundFields[i - 1].getString()) < 0) {
                                Alert alert;
                                (alert = new Alert("错误", "请输入大于0的整数", null, AlertType.ERROR)).setTimeout(5000);
                                SwordMIDlet.display.setCurrent(alert, this);
                                return;
                            }
                        } catch (Exception e) {
                            Alert alert;
                            (alert = new Alert("错误", "请输入大于0的整数", null, AlertType.ERROR)).setTimeout(5000);
                            SwordMIDlet.display.setCurrent(alert, this);
                            return;
                        }
                        i--;
                    }
                    break;
                }

                case 17:
                    PacketConnection.useProxy = (TextUtil.networkIndex = (byte) this.networkChoice.getSelectedIndex()) == 1;
                    TextUtil.saveSettings();
                    break;

                case 19: {
                    int height = MenuScreen.fonts.frames[46].getHeight();
                    int lineHeight = MenuScreen.lineHeight > height ? MenuScreen.lineHeight : height;
                    int headerHeight = MenuScreen.fonts.frames[143].getHeight();
                    this.game.visibleRows2 = (byte) ((MenuScreen.screenHeight - 60 - (headerHeight + 2) - lineHeight * 4) / lineHeight);
                    byte[] nameBytes = null;
                    if (this.itemNameField.getString() != null && this.itemNameField.getString().length() > 0) {
                        nameBytes = TextUtil.encodeUtf8(this.itemNameField.getString());
                        nameBytes = TextUtil.encodeUtf16(nameBytes, 0, -1);
                    }

                    if (this.maxLevelField.getString() == null || this.maxLevelField.getString().length() == 0) {
                        this.maxLevelField.setString("0");
                    }

                    if (this.minLevelField.getString() == null || this.minLevelField.getString().length() == 0) {
                        this.minLevelField.setString("0");
                    }

                    try {
                        if ((this.maxLevelField.getString() != null && this.maxLevelField.getString().length() != 0 && Integer.parseInt(this.maxLevelField.getString()) < 0) || (this.minLevelField.getString() != null && this.minLevelField.getString().length() != 0 && Integer.parseInt(this.minLevelField.getString()) < 0)) {
                            Alert alert;
                            (alert = new Alert("错误", "请输入大于或等于0的整数", null, AlertType.ERROR)).setTimeout(5000);
                            SwordMIDlet.display.setCurrent(alert, this);
                            return;
                        }
                    } catch (Exception e) {
                        Alert alert;
                        (alert = new Alert("错误", "请输入大于或等于0的整数", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert, this);
                        return;
                    }
                    int length = 4;
                    byte[] packet;
                    if (nameBytes == null && this.itemTypeChoice.getSelectedIndex() == 0 && this.itemQualityChoice.getSelectedIndex() == 0 && (this.maxLevelField.getString() == null || this.maxLevelField.getString().length() == 0) && (this.minLevelField.getString() == null || this.minLevelField.getString().length() == 0)) {
                        packet = new byte[4];
                    } else {
                        length += 8;
                        if (nameBytes != null) {
                            length = 12 + nameBytes.length;
                        }
                        packet = new byte[length];
                        int offset = 3;
                        offset++;
                        packet[3] = 1;
                        if (nameBytes != null) {
                            packet[4] = (byte) nameBytes.length;
                            System.arraycopy(nameBytes, 0, packet, 5, nameBytes.length);
                            offset = 5 + nameBytes.length;
                        } else {
                            offset++;
                            packet[4] = 0;
                        }
                        packet[offset++] = (byte) this.itemTypeChoice.getSelectedIndex();
                        if (this.weaponSlotChoice.getSelectedIndex() != 0) {
                            packet[offset++] = MenuScreen.getMappedTypeB(this.weaponSlotChoice.getSelectedIndex() - 1);
                        } else {
                            offset++;
                        }
                        packet[offset++] = (byte) this.itemQualityChoice.getSelectedIndex();
                        offset += 2;
                        packet[offset++] = (byte) Integer.parseInt(this.minLevelField.getString());
                        packet[offset] = (byte) Integer.parseInt(this.maxLevelField.getString());
                    }

                    TextUtil.writeInt(1L, 2, packet, 0);
                    this.game.pageSize2 = (byte) (this.game.pageSize / this.game.visibleRows2);
                    packet[2] = (byte) (this.game.pageSize2 * this.game.visibleRows2);
                    this.game.cachedPacket = packet;
                    byte[] request = MenuScreen.network.buildAddressedPacket((short) this.game.targetId, MenuScreen.player.id, packet, 1661);
                    MenuScreen.network.storePendingRequest(1661, request[5], request, 30000);
                    MenuScreen.player.requestIds[0] = request[5];
                    if (MenuScreen.player.auction != null) {
                        MenuScreen.player.auction.costs[0] = 1;
                        MenuScreen.player.auction.levels[0] = 0;
                    }

                    this.game.dataReady = false;
                    this.game.resetAll();
                    isHandled = true;
                    this.game.switchScreen(1205);
                    break;
                }

                case 20: {
                    try {
                        if (this.saleCountField.getString() != null && this.saleCountField.getString().length() != 0 && Integer.parseInt(this.saleCountField.getString()) < 0
                                || this.startPriceField.getString() != null && this.startPriceField.getString().length() != 0 && Integer.parseInt(this.startPriceField.getString()) < 0
                                || this.fixedPriceField.getString() != null && this.fixedPriceField.getString().length() != 0 && Integer.parseInt(this.fixedPriceField.getString()) < 0
                                || this.auctionDurationField.getString() != null && this.auctionDurationField.getString().length() != 0 && Integer.parseInt(this.auctionDurationField.getString()) < 0) {
                            Alert alert;
                            (alert = new Alert("错误", "请输入大于或等于0的整数", null, AlertType.ERROR)).setTimeout(5000);
                            SwordMIDlet.display.setCurrent(alert, this);
                            return;
                        }
                    } catch (Exception e) {
                        Alert alert;
                        (alert = new Alert("错误", "请输入大于或等于0的整数", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert, this);
                        return;
                    }

                    if (this.saleCountField.getString() != null && this.saleCountField.getString().length() != 0 && Integer.parseInt(this.saleCountField.getString()) != 0) {
                        if (this.startPriceField.getString() != null && this.startPriceField.getString().length() != 0 && Integer.parseInt(this.startPriceField.getString()) != 0) {
                            if (this.fixedPriceField.getString() != null && this.fixedPriceField.getString().length() != 0 && Integer.parseInt(this.fixedPriceField.getString()) != 0) {
                                if (Integer.parseInt(this.startPriceField.getString()) >= Integer.parseInt(this.fixedPriceField.getString())) {
                                    Alert alert;
                                    (alert = new Alert("错误", "为了保证您的利益，一口价必须高于拍卖价", null, AlertType.ERROR)).setTimeout(5000);
                                    SwordMIDlet.display.setCurrent(alert, this);
                                    return;
                                }
                                if (this.auctionDurationField.getString() != null && this.auctionDurationField.getString().length() != 0) {
                                    if (Integer.parseInt(this.auctionDurationField.getString()) < MenuScreen.player.auction.speed) {
                                        this.auctionDurationField.setString(Integer.toString(MenuScreen.player.auction.speed));
                                        Alert alert;
                                        (alert = new Alert("错误", "拍卖时长小于最短时长，默认帮你填入最短时长！", null, AlertType.ERROR)).setTimeout(5000);
                                        SwordMIDlet.display.setCurrent(alert, this);
                                        return;
                                    }
                                    if (Integer.parseInt(this.auctionDurationField.getString()) > MenuScreen.player.auction.range) {
                                        this.auctionDurationField.setString(Integer.toString(MenuScreen.player.auction.range));
                                        Alert alert;
                                        (alert = new Alert("错误", "拍卖时长大于最大时长，默认帮你填入最大时长！", null, AlertType.ERROR)).setTimeout(5000);
                                        SwordMIDlet.display.setCurrent(alert, this);
                                        return;
                                    }
                                    byte[] packet = new byte[19];
                                    packet[0] = (byte) (this.game.selectedItem.type - 1);
                                    packet[1] = MenuScreen.player.gridTypes[this.game.selectedItem.type - 1];
                                    packet[2] = (byte) this.game.selectedItem.slot;
                                    TextUtil.writeInt(this.game.selectedItem.uid, 4, packet, 3);
                                    TextUtil.writeInt(Integer.parseInt(this.saleCountField.getString()), 2, packet, 7);
                                    packet[9] = MenuScreen.player.auction.itemIds[0];
                                    if (packet[9] == 6) {
                                        packet[9] = 100;
                                    }
                                    TextUtil.writeInt(Integer.parseInt(this.startPriceField.getString()), 4, packet, 10);
                                    TextUtil.writeInt(Integer.parseInt(this.fixedPriceField.getString()), 4, packet, 14);
                                    packet[18] = (byte) Integer.parseInt(this.auctionDurationField.getString());
                                    MenuScreen.network.buildAddressedPacket((short) this.game.targetId, MenuScreen.player.id, packet, 1663);
                                    this.game.resetAll();
                                    isHandled = true;
                                    break;
                                }
                                this.auctionDurationField.setString(Integer.toString(MenuScreen.player.auction.range));
                                Alert alert;
                                (alert = new Alert("错误", "拍卖时长没有填写，默认帮你填入最大时长！", null, AlertType.ERROR)).setTimeout(5000);
                                SwordMIDlet.display.setCurrent(alert, this);
                                return;
                            }
                            Alert alert;
                            (alert = new Alert("错误", "请填写一口价，且不能为0", null, AlertType.ERROR)).setTimeout(5000);
                            SwordMIDlet.display.setCurrent(alert, this);
                            return;
                        }
                        Alert alert;
                        (alert = new Alert("错误", "请填写拍卖价，且不能为0", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert, this);
                        return;
                    }
                    Alert alert;
                    (alert = new Alert("错误", "请填写出售商品的数量", null, AlertType.ERROR)).setTimeout(5000);
                    SwordMIDlet.display.setCurrent(alert, this);
                    return;
                }

                case 21: { // 脱离战斗恢复设置
                    byte[] data5 = new byte[5];
                    data5[0] = 2;
                    data5[1] = 7;
                    data5[2] = (byte) this.lifeRecoverChoice.getSelectedIndex();
                    data5[3] = 8;
                    data5[4] = (byte) this.innerReviveChoice.getSelectedIndex();
                    MenuScreen.network.buildPayloadPacket(1857, data5);
                    this.game.resetAll();
                    isHandled = true;
                    break;
                }

                case 22: {
                    if (this.contentField.getString() != null && this.contentField.getString().length() != 0) {
                        break;
                    }
                    Alert alert4;
                    (alert4 = new Alert("错误", "输入不能为空", null, AlertType.ERROR)).setTimeout(5000);
                    SwordMIDlet.display.setCurrent(alert4, this);
                    return;
                }

                case 23:
                    if (this.contentField.getString() != null && this.contentField.getString().length() != 0) {
                        break;
                    }
                    this.contentField.setString("无");
                    break;

                case 27: { // 个人实名注册
                    if (this.primaryField.getString() == null || this.passwordField.getString() == null || this.primaryField.getString().length() == 0 || this.passwordField.getString().length() == 0) {
                        Alert alert2;
                        (alert2 = new Alert("错误", "请输入帐户名和高级密码。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert2, this);
                        return;
                    }

                    if (this.contentField.getString() == null || this.contentField.getString().length() == 0) {
                        Alert alert5;
                        (alert5 = new Alert("错误", "请输入您的真实姓名，与有效证件一致。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert5, this);
                        return;
                    }

                    if (this.idCardField.getString() == null || this.idCardField.getString().length() == 0) {
                        Alert alert5;
                        (alert5 = new Alert("错误", "请输入有效证件号码。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert5, this);
                        return;
                    }

                    if (!this.idCardField.getString().equals(this.confirmCertField.getString())) {
                        Alert alert5;
                        (alert5 = new Alert("错误", "两次输入的证件号码不一致。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert5, this);
                        return;
                    }

                    this.game.lastText = this.primaryField.getString();

                    byte[] bs6 = TextUtil.encodeUtf8(this.primaryField.getString());
                    bs6 = TextUtil.encodeUtf16(bs6, 0, -1);
                    byte[] bs7 = TextUtil.encodeUtf8(this.passwordField.getString());
                    bs7 = TextUtil.encodeUtf16(bs7, 0, -1);
                    byte[] bs8 = TextUtil.encodeUtf8(this.contentField.getString());
                    bs8 = TextUtil.encodeUtf16(bs8, 0, -1);
                    byte[] bs9 = TextUtil.encodeUtf8(this.idCardField.getString());
                    bs9 = TextUtil.encodeUtf16(bs9, 0, -1);

                    this.game.startNetwork();
                    MenuScreen.paused = true;
                    byte[] data = new byte[6 + bs6.length + bs7.length + bs8.length + bs9.length];
                    int offset;
                    data[0] = (byte) bs6.length;
                    System.arraycopy(bs6, 0, data, 1, bs6.length);
                    offset = 1 + bs6.length;

                    data[offset++] = (byte) bs7.length;
                    System.arraycopy(bs7, 0, data, offset, bs7.length);
                    offset += bs7.length;
                    data[offset++] = (byte) bs8.length;
                    System.arraycopy(bs8, 0, data, offset, bs8.length);
                    offset += bs8.length;
                    data[offset++] = (byte) (this.certTypeChoice.getSelectedIndex() + 1);
                    data[offset++] = (byte) bs9.length;
                    System.arraycopy(bs9, 0, data, offset, bs9.length);
                    MenuScreen.network.buildPayloadPacket(1022, data);

                    this.game.resetAll();
                    isHandled = true;
                    break;
                }

                case 28: // 个人补绑身份证
                case 29: { // 个人解绑身份证
                    if (this.primaryField.getString() == null || this.passwordField.getString() == null || this.primaryField.getString().length() == 0 || this.passwordField.getString().length() == 0) {
                        Alert alert3;
                        (alert3 = new Alert("错误", "请输入帐户名和高级密码。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert3, this);
                        return;
                    }

                    if (this.idCardField.getString() == null || this.idCardField.getString().length() == 0) {
                        Alert alert5;
                        (alert5 = new Alert("错误", "请输入有效证件号码。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert5, this);
                        return;
                    }

                    byte[] bs10 = TextUtil.encodeUtf8(this.primaryField.getString());
                    bs10 = TextUtil.encodeUtf16(bs10, 0, -1);
                    int offset2;
                    byte[] bs11 = TextUtil.encodeUtf8(this.passwordField.getString());
                    bs11 = TextUtil.encodeUtf16(bs11, 0, -1);
                    byte[] bs12 = TextUtil.encodeUtf8(this.idCardField.getString());
                    bs12 = TextUtil.encodeUtf16(bs12, 0, -1);

                    this.game.startNetwork();
                    MenuScreen.paused = true;
                    byte[] data = new byte[5 + bs10.length + bs11.length + bs12.length];
                    data[0] = (byte) bs10.length;
                    System.arraycopy(bs10, 0, data, 1, bs10.length);
                    offset2 = 1 + bs10.length;
                    data[offset2++] = (byte) bs11.length;
                    System.arraycopy(bs11, 0, data, offset2, bs11.length);
                    offset2 += bs11.length;
                    data[offset2++] = (byte) bs12.length;
                    System.arraycopy(bs12, 0, data, offset2, bs12.length);
                    int messageId;
                    if (this.formType == 28) {
                        messageId = 1024;
                    } else {
                        messageId = 1025;
                    }
                    MenuScreen.network.buildPayloadPacket(messageId, data);

                    this.game.resetAll();
                    isHandled = true;
                    break;
                }

                case 30:
                case 33:
                    this.deleteAll();
                    this.removeCommand(this.okCommand);
                    this.removeCommand(this.backCommand);
                    if (this.formType == 30) {
                        this.initForm(this.game, 31, null, this.previousScreen);
                    } else {
                        this.initForm(this.game, 34, null, this.previousScreen);
                    }
                    formReplaced = true;
                    break;

                case 31:
                case 32:
                case 34: {
                    if (this.passwordField.getString() == null || !((this.newField == null || this.newField.getString() != null) && (this.confirmField == null || this.confirmField.getString() != null))) {
                        Alert alert5;
                        (alert5 = new Alert("错误", "请输入完整内容", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert5, this);
                        return;
                    }

                    if ((this.passwordField.getString() != null && this.passwordField.getString().length() < 6) || (this.newField != null && this.newField.getString() != null && this.newField.getString().length() < 6)) {
                        Alert alert6;
                        (alert6 = new Alert("错误", "密码长度不能小于六个字符。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert6, this);
                        return;
                    }

                    if (this.formType == 31 && !this.newField.getString().equals(this.confirmField.getString())) {
                        Alert alert7;
                        (alert7 = new Alert("错误", "两次输入的密码不一致。", null, AlertType.ERROR)).setTimeout(5000);
                        SwordMIDlet.display.setCurrent(alert7, this);
                        return;
                    }

                    byte[] bs13 = TextUtil.encodeUtf8(this.passwordField.getString());
                    bs13 = TextUtil.encodeUtf16(bs13, 0, -1);
                    byte[] bs14 = null;
                    byte[] packet;
                    if (this.formType == 31) {
                        bs14 = TextUtil.encodeUtf8(this.newField.getString());
                        bs14 = TextUtil.encodeUtf16(bs14, 0, -1);
                        packet = new byte[2 + bs13.length + bs14.length];
                    } else {
                        packet = new byte[1 + bs13.length];
                    }
                    packet[0] = (byte) bs13.length;
                    System.arraycopy(bs13, 0, packet, 1, bs13.length);
                    int offset3 = 1 + bs13.length;
                    if (this.formType == 31) {
                        packet[offset3++] = (byte) bs14.length;
                        System.arraycopy(bs14, 0, packet, offset3, bs14.length);
                    }

                    int messageId = 0;
                    if (this.formType == 31) {
                        messageId = 1932;
                    } else if (this.formType == 32) {
                        messageId = 1933;
                    } else if (this.formType == 34) {
                        messageId = 1934;
                    }

                    MenuScreen.network.buildPayloadPacket(messageId, packet);
                    this.game.resetAll();
                    isHandled = true;
                    break;
                }
                default:
                    break;
            }
            if (!isHandled) {
                MenuScreen.sendPending = true;
            }
        }

        if (command == this.backCommand) {
            this.game.resetAll();
        }

        if (command == this.addItemCommand) {
            this.game.formatItemLinks(this.contentField.getString());
            if (this.game.clipItem != null) {
                Alert alert8;
                (alert8 = new Alert("错误", "只能添加一个物品。", null, AlertType.ERROR)).setTimeout(5000);
                SwordMIDlet.display.setCurrent(alert8, this);
                return;
            }
            this.game.switchScreen(1126);
        }

        if (command == this.addTaskCommand) {
            this.game.formatTitleLinks(this.contentField.getString());
            if (this.game.colorBrush != null) {
                Alert alert9;
                (alert9 = new Alert("错误", "只能添加一个任务。", null, AlertType.ERROR)).setTimeout(5000);
                SwordMIDlet.display.setCurrent(alert9, this);
                return;
            }
            this.game.switchScreen(1123);
        }

        if (command == this.addEmojiCommand) {
            this.game.switchScreen(1219);
        }

        MenuScreen.paused2 = false;
        if (!formReplaced) {
            SwordMIDlet.display.setCurrent(this.previousScreen);
        }

        IxviLix.GameCanvas.clearInput();
    }

    public final void itemStateChanged(Item item) {
        if (item == this.networkChoice) {
            this.networkInfoItem.setText(networkDescriptions[this.networkChoice.getSelectedIndex()]);
        }
    }
}
