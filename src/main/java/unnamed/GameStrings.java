/*
 * Keeps the game's player-visible text, mostly Vietnamese, as static fields that other classes
 * read directly by name and index, along with a few small numeric and byte tables. Short arrays
 * get their values inline in their declarations. Every other array, and each blank final field, is
 * filled by the one static block at the end, which the JVM runs once during class initialization,
 * after the inline initializers above it. Many lists are read in parallel with another list, so an
 * index chosen in one picks the matching entry in the other, and reordering either list breaks the
 * pairing. The only instance state is the about line, which is built each time an object is
 * created and uses a value read through TextUtil.readProperty.
 */
package unnamed;

/**
 * All player-visible text constants used by the game.
 * This class holds the game's user interface text, including:
 * <ul>
 *   <li>Menu item labels (main menu, shop menu, map menu, etc.)</li>
 *   <li>Skill and attribute names (speed, critical rate, evasion, etc.)</li>
 *   <li>Item categories, equipment actions, and upgrade labels</li>
 *   <li>Chat commands, social features, guild management</li>
 *   <li>Wayfinding, mission, combat, and trade labels</li>
 *   <li>Connection status messages and account warnings</li>
 * </ul>
 * Most strings are in Vietnamese.
 */
public class GameStrings {

    /**
     * A byte holds -128 to 127, so 20 fits. The field is public and not final, so an assignment
     * anywhere changes the cap for every later reader.
     */
    public static byte maxLevelCap = (byte) 20;
    /**
     * It has the same byte range and mutability as maxLevelCap, and at 24 it sits four above that
     * cap.
     */
    public static byte maxStarLevel = (byte) 24;
    /**
     * The array is shared by reference, so any code that writes an element through flagBytes
     * changes what every other reader sees.
     */
    public static byte[] flagBytes = {(byte) 1, (byte) 33};
    /**
     * final fixes only which array the field points to. Its six elements can still be overwritten,
     * so the list is constant in length but not in content.
     */
    public static final String[] menuKeys = {"", "stips", "mainmenu", "err", "set", "qgdb_164"};
    /**
     * Six entries, as many as menuKeys. Entries 0 and 1 hold the same value, so those two indices
     * give identical results.
     */
    public static final int[] colorPalette = {16777215, 16777215, 2939913, 13504246, 15257344, 16718339};
    public static final int[] hashSeeds = {-1345340064, -1344424032};
    /**
     * A jagged array: rows 0 and 1 have two entries, while rows 2 and 3 have only one, so reading
     * [2][1] or [3][1] throws ArrayIndexOutOfBoundsException. Row 1 is the gender pair, with male
     * at 0 and female at 1.
     */
    public static final String[][] nameAndGenderLabels = {new String[]{"Hiê\u0323p si giang hô\u0340", "Warlock"}, new String[]{"Nam", "Nữ"}, new String[]{"Kiểu tóc"}, new String[]{"Màu tóc"}};
    public static final String[] featureTabs = {"Tính năng", "Phát triển", "Bối cảnh"};
    /**
     * The confirm label is at index 0 and cancel at index 1. actionLabelsB holds the same two
     * strings swapped, so the array a screen picks decides which position carries confirm.
     */
    public static String[] actionLabelsA = {"Xác định", "Bi\u0323 hu\u0309y bo\u0309"};
    public static String[] actionLabelsB = {"Bi\u0323 hu\u0309y bo\u0309", "Xác định"};
    /**
     * Two descriptions, the same count as row 0 of nameAndGenderLabels. Entry 0 describes a melee,
     * physical-attack build with good defence, and entry 1 a ranged build with high burst and low
     * defence.
     */
    public static final String[] skillDescriptionsLong = {"Nhấn mạnh về tấn công vật lý, melee melee công việc. Quốc phòng và khả năng sống sót, nhưng lực lượng nổ là yếu.", "Tầm quan trọng lớn với phương pháp hoạt động sự nghiệp tấn công từ xa. Thiệt hại phương pháp hoạt động, sức mạnh bùng nổ, nhưng phòng thủ thấp."};
    /**
     * Nine entries, ending with the exit-game label at index 8; any index past 8 throws.
     */
    public static String[] registerMenuLabels = {"Novice Đăng ký", "Để tiếp tục trò chơi", "Đăng nhập Đăng ký", "Landing trò chơi", "Chơi lô tô", "Sửa chữa trò chơi", "Dịch vụ tài khoản", "Giới thiệu", "Thoát khỏi trò chơi"};
    /**
     * Eight tabs, while bracketTags has ten, so the two lists do not share indices one for one.
     */
    public static String[] worldTabs = {"Toàn diện", "Thế giới", "Mặt trận", "Trợ giúp", "Nhóm", "Khu vư\u0323c", "Tôi", "Hệ thống"};
    /**
     * "[Quận]" appears at both index 3 and index 8, so searching the array for that text always
     * returns 3 and never 8.
     */
    public static String[] bracketTags = {"[Có]", "[Thế giới]", "[Bạn bè]", "[Quận]", "[Team]", "[I]", "[Mảng]", "[Trợ giúp]", "[Quận]", "[Bộ]"};
    public static String[] overviewTabs = {"Tổng quan", "Tiền tệ", "Bất động sản", "Chiến đấu", "Tiêu đề", "Tôn vinh", "Tình trạng"};
    /**
     * Three labels are shared with overviewTabs but sit at other positions. For example, "Bất động
     * sản" is index 2 there and index 1 here, so an index taken from one list cannot be used on
     * the other.
     */
    public static String[] overviewTabsShort = {"Tổng quan", "Bất động sản", "Xem chi tiết", "Tôn vinh"};
    /**
     * This declaration leaves the field null. The static block assigns it during class
     * initialization, which the JVM finishes before any other thread can read the field.
     */
    public static String[] skillStats;
    public static String[] itemCategories;
    // Category labels of the malls (1111 and 1202): the list their menu falls back to on exit.
    public static String[] skillAutoLabels;
    /**
     * Entries 1 to 7 begin with the digits 2 to 8, so entry i shows the number i + 1 in its own
     * text. Inserting an entry would leave those printed numbers out of step with their positions.
     */
    public static String[] autoSettingsHints;
    public static String[] tradeLabels;
    public static String[] auctionLabels;
    public static String[] valueLabels;
    public static String[] skillMenuActions;
    /**
     * Four entries whose indices 2 and 3 carry the same text as in skillMenuActions, so both menus
     * show details at 2 and save-changes at 3.
     */
    public static String[] titleMenuActions;
    public static String[] detailActions;
    public static String[] thriftLabels;
    public static String[] socialMenuLabels;
    public static String[] petFeedLabels;
    public static String[] horseLabels;
    public static String[] equipmentActions;
    public static String[] upgradeLabels;
    public static String upgradeDescription;
    public static String[] weaponLabels;
    public static String[] guildLabelsA;
    public static String[] guildLabels;
    public static String[] openCloseLabels;
    public static String[] guildRequestLabels;
    public static String[] contributionLabels;
    public static String[] shortcutMenuLabels;
    public static String[] settingsMenuLabels;
    public static String[] wayfindingLabels;
    /**
     * Holds the same texts as entries 1 and 2 of wayfindingLabels, so wayfindingLabelsShort[i]
     * matches wayfindingLabels[i + 1] in text.
     */
    public static String[] wayfindingLabelsShort;
    public static String[] missionLabels;
    public static String[] selectLabels;
    public static String[] messageLabels;
    public static String[] travelLabels;
    public static String[] deviceLabels;
    public static String[] warLabels;
    public static String[] repairLabels;
    public static String[] marketLabels;
    public static String[] customizeLabels;
    public static String[] luckLabels;
    public static String[] materialLabels;
    public static String[] bindingLabels;
    public static String[] synthesisLabels;
    public static String[] buildLabels;
    public static String[] tradeSlotLabels;
    public static String[] warehouseLabels;
    public static String[] repairMenuLabels;
    public static String[] viewLabels;
    public static String[] moveLabels;
    public static String[] friendLabels;
    public static String[] friendMenuLabels;
    public static String[] addRemoveLabels;
    public static String[] squadLabels;
    public static String featureLockedMessage;
    public static String[] chatMenuLabels;
    public static String[] studyLabels;
    public static String[] sendLabels;
    public static String[] mailLabels;
    public static String[] mailEditLabels;
    public static String[] gameListLabels;
    public static String[] wayfindingBackLabels;
    public static String[] copyLabels;
    public static String[] auctionMenuLabels;
    public static String[] territoryLabels;
    public static String[] buildUpgradeLabels;
    public static String[] mapMenuLabels;
    public static String[] onlineForumLabels;
    public static String[] armorLabels;
    public static String[] craftCategoryLabels;

    /**
     * attributeLabels, connectionLabels and accountWarnings are blank finals. The compiler
     * requires the static block to assign each exactly once, and the class stops compiling if an
     * assignment is removed or duplicated.
     */
    public static final String[] attributeLabels;
    public static final String[] connectionLabels;
    public static final String[] accountWarnings;

    /**
     * Build revision printed after the MIDlet version in aboutText; the splash screen prints the
     * same 0 after its version.
     */
    static final int revision = 0;
    // Goods-list ids of the two malls' categories: the base plus the category's row (→1560).
    static final int primaryBase = 100;
    /**
     * Both bases are compile-time constants, so classes that read them copy 100 and 200 into their
     * own compiled code. Changing a value here means those readers must be recompiled too.
     */
    static final int secondaryBase = 200;

    // Title line with the application version and contact information
    public final String aboutText = new StringBuffer().append("傲世 trực tuyến V")
            .append(TextUtil.readProperty("MIDlet-Version")).append(".").append(revision)
            .append("(Số bản) Example Games Inc © Tất cả các quyền.  Thông tin khách hàng: E-mail: support@game.example Điện thoại: 555-0100 Điện thoại: 555-0199  Website chính thức: wap.game.example www.game.example")
            .toString();

    /**
     * A blank final like the fields below it, assigned once in the static block. Its seven values
     * rise strictly and pair by index with tierDescriptions, whose texts open with the same
     * number: tierThresholds[4] is 100, and tierDescriptions[4] begins with "100".
     */
    static final int[] tierThresholds;
    static final String[] tierDescriptions;
    /**
     * Ten short help lines about the character sheet, in the order name, career, reincarnation,
     * level, experience, camp, gang, gang post, gender and spouse.
     */
    static final String[] tierDetails;
    static final String[] currencyTexts;
    static final String[] timeRuleTexts;
    static final String[] combatTexts;
    static final String[] honorTexts;
    /**
     * passwordTexts and passwordHelpTexts both have six entries and run in parallel, with the
     * title at index i explained at the same index in the other list; for example, index 4 is
     * freezing the account in both.
     */
    static final String[] passwordTexts;
    static final String[] passwordHelpTexts;
    static final String[] pointTexts;
    static final String[] contactTexts;
    static final String[] emotionTexts;

    static {
        // Twenty-two stat names whose first nine match skillStats entry for entry. Entries 12 to
        // 15 are the same four attack and defence names that skillPenaltyLabels lists.
        String[] fullStatNames = {"Cuộc sống", "Nội lực", "Buộc", "Hiến pháp", "Hoạt động phương pháp", "Nhận thức", "Lượt", "Tránh", "Luck", "Tối đa năng lượng", "Tối đa cuộc sống", "Tối đa ma thuật", "Lực tấn công bên ngoài công việc", "Lực lượng quốc phòng làm việc bên ngoài", "Nội bộ sức mạnh tấn công lực lượng", "Nội bộ sức mạnh của lực lượng quốc phòng", "Hit", "Chạy trốn", "Crit tỷ lệ", "Tốc độ di chuyển", "Tỷ lệ cuộc sống phục hồi", "Magic tốc độ hồi phục"};
        skillStats = new String[]{"Cuộc sống", "Nội lực", "Buộc", "Hiến pháp", "Hoạt động phương pháp", "Nhận thức", "Lượt", "Tránh", "Luck"};
        String[] skillPenaltyLabels = {"Lực tấn công bên ngoài công việc", "Lực lượng quốc phòng làm việc bên ngoài", "Nội bộ sức mạnh tấn công lực lượng", "Nội bộ sức mạnh của lực lượng quốc phòng"};
        // Five damage kinds followed by five resistances. Ice, fire and shadow sit at i and i + 5,
        // namely 0 and 5, 1 and 6, and 4 and 9.
        String[] skillDamageTypes = {"Ice thiệt hại", "Cháy thiệt hại", "Ray làm tổn thương", "Tinh thần tác hại", "Bóng chấn thương", "Ice kháng", "Kháng cháy", "Mine kháng", "Thánh Linh kháng chiến", "Bóng kháng chiến"};
        // Only the first label ends in a newline, so code that draws or measures it meets a line
        // break that the other four labels do not carry.
        String[] skillCategories = {"Võ thuật\n", "Tinh thần sức mạnh", "Wu Xing", "Tinh chỉnh kỹ thuật", "Charm"};
        String[] skillRareLabels = {"Va\u0309i", "Light A", "Re A"};
        itemCategories = new String[]{"Nạp", "Thuốc", "Vật liệu", "Linh tinh", "Chúa Thánh Thần"};
        // Seven mall categories, each numbered in its own text from 1 to 7, with the fourth
        // spelling its number as a word, so the printed number is the index plus one.
        skillAutoLabels = new String[]{"1 bán chạy nhất", "2 quảng cáo mặt hàng", "3 hàng ngày cần thiết", "Bốn ngày của vật chất vào kho tàng", "5 phép thuật vũ khí cưỡi một con vật cưng", "6 đám cưới tuyên thệ nhậm chức", "7 phiên bản hạn chế hàng hóa"};
        String[] skillMallLabels = {"1 Sky Mall", "2 tiền lương Mall", "3 nạp tiền"};
        autoSettingsHints = new String[]{"Một đề nghị cấu hình tự động", "2 bảo vệ các cầu thủ khác", "3. Đóng cuộn trò chuyện", "4 cao hơn chất lượng hình ảnh", "5 cho thấy một bản đồ được viết tắt", "6 tăng tốc độ hiển thị văn bản", "7 khác người chơi tên", "8 để chuyển đổi các nút đối thoại"};
        tradeLabels = new String[]{"Tôi muốn mua", "Tôi bán", "Tôi đã đặt giá thầu", "Tôi đã bán"};
        auctionLabels = new String[]{"Tìm kiếm", "Giá thầu", "Bán"};
        // Eleven currency and value names. Entry 6 has the same text as pointTexts[0].
        valueLabels = new String[]{"Vàng", "Hào hiệp các giá trị", "Tôn vinh các giá trị của", "Trồng trọt giá trị", "Thiện và ác, giá trị của", "Tiền lương", "Trợ giúp cống", "Mã thông báo", "Ma thuật pha lê", "Tinh thần linh hồn", "Sky tiền tệ"};
        skillMenuActions = new String[]{"Hủy bỏ các kỹ năng", "Kho", "Thông tin chi tiết", "Lưu thay đổi"};
        titleMenuActions = new String[]{"Hội title", "Gỡ bỏ cài đặt tiêu đề", "Thông tin chi tiết", "Lưu thay đổi"};
        detailActions = new String[]{"Thông tin chi tiết", "Quay trở lại"};
        thriftLabels = new String[]{"Tiết kiệm thêm một chút", "Thiết lập lại thêm một chút"};
        socialMenuLabels = new String[]{"Xem", "Tin nhắn riêng", "Thêm một người bạn", "Lời mời vào sự giúp đỡ", "Giao dịch", "Nhóm", "Tìm hiểu", "E-mail", "Báo cáo"};
        String[] npcTalkLabels = {"Sao lưu dự phòng để lựa chọn nhân dân", "Thoát khỏi trò chơi"};
        petFeedLabels = new String[]{"Đặt thức ăn chăn nuôi", "Ngừng cho ăn tự động"};
        // Nineteen mount actions, indexed 0 to 18; an index of 19 or above throws.
        horseLabels = new String[]{"Sự sống lại của con ngựa", "Con ngựa bất động sản", "Horse kỹ năng", "Ngựa Thần điểm", "Ra mắt", "La\u0340m nga ngư\u0323a", "Văn hóa", "Biến trứng", "Phát hành", "Ngựa tiến hóa", "Tiến hóa mô tả", "Mở rộng gắn kết thanh", "Hấp thụ vật nuôi", "Nguyên liệu thức ăn", "Cho ăn", "Tự động cho ăn", "Nâng cấp kỹ năng", "Học kỹ năng", "Kỹ năng chi tiết"};
        equipmentActions = new String[]{"Chọn", "Xem", "Hội", "Hủy bỏ các", "Tài sản nâng cấp", "Loại bỏ", "Cấp Khôi phục", "Ma thuật vũ khí di truyền"};
        upgradeLabels = new String[]{"Nâng cấp", "Nâng cấp hướng dẫn"};
        upgradeDescription = "Các tính chất mức độ cao hơn của một thuộc tính vũ khí ma thuật, mỗi lần nâng cấp sẽ có thể nâng cao điểm kinh nghiệm vũ khí ma thuật, nhưng chỉ có một xác suất nhất định để trực tiếp nâng cấp.";
        weaponLabels = new String[]{"Chọn một vũ khí kỳ diệu", "Để xác định thừa kế"};
        guildLabelsA = new String[]{"Thông tin chi tiết", "Áp dụng để tham gia", "Đưa ra để giúp đỡ chiến tranh"};
        // Fifteen guild actions, with the back label last at index 14.
        guildLabels = new String[]{"Áp dụng để tham gia", "Yêu cầu danh sách", "Danh sách thành viên", "Tuần trước, sự đóng góp", "Tuần đóng góp", "Gang quyết định làm", "Bỏ các băng đảng", "Sửa đổi Thông báo", "Sửa đổi các Tuyên bố chung về", "Phê duyệt Gang Wars", "Cấp quản lý", "Quản lý biên chế", "Giải thể của băng đảng", "Để hủy bỏ giải thể", "Quay trở lại"};
        openCloseLabels = new String[]{"Mơ\u0309", "Đóng"};
        // Thirteen member actions, with back at index 12. Add friend, team and e-mail here at 4, 5
        // and 6 also appear in socialMenuLabels, but at indices 2, 5 and 7.
        guildRequestLabels = new String[]{"Thông tin chi tiết", "Cho phép để áp dụng cho", "Để từ chối ứng dụng", "Thì thầm", "Thêm một người bạn", "Nhóm", "E-mail", "Tăng cường các nhiệm vụ", "Giảm thuế", "Việc chuyển giao thực tế chính", "Tiền lương quy định", "Bị trục xuất sự giúp đỡ của các thành viên", "Quay trở lại"};
        contributionLabels = new String[]{"Hiến tặng", "Đóng góp", "Thông tin chi tiết"};
        shortcutMenuLabels = new String[]{"Thông tin chi tiết", "Thiết lập phím tắt", "Quên kỹ năng"};
        String[] shortcutSetup = {"Thiết lập", "Lưu thanh phím tắt"};
        settingsMenuLabels = new String[]{"Thiết lập", "Thông tin chi tiết", "Xóa", "Lưu các cài đặt"};
        wayfindingLabels = new String[]{"Để nhận và gửi", "Chấp nhận và wayfinding", "Chấp nhận không tìm thấy theo cách của mình"};
        wayfindingLabelsShort = new String[]{"Chấp nhận và wayfinding", "Chấp nhận không tìm thấy theo cách của mình"};
        missionLabels = new String[]{"Xem mục", "Chọn các mục", "Hoàn thành nhiệm vụ"};
        selectLabels = new String[]{"Chọn", "Xem chi tiết", "Từ bỏ"};
        messageLabels = new String[]{"Truyền", "Wayfinding", "Xem chi tiết", "Từ bỏ nhiệm vụ"};
        travelLabels = new String[]{"Wayfinding", "Truyền", "Xem chi tiết"};
        // Fourteen item actions, indexed 0 to 13.
        deviceLabels = new String[]{"Thiết bị", "Sử dụng", "Chọn", "Xem", "Loại bỏ", "Tất cả sử dụng", "Gói gửi", "Kết thúc", "Thêm vào thanh phím tắt", "Thêm vào trò chuyện", "Sửa chữa nứt", "Điện thoại di động", "Phát triển nhân dân tệ linh hồn", "Ba lô mở rộng"};
        warLabels = new String[]{"Đăng ký chiến tranh", "Chơi chiến trường", "Thông tin trường", "Trợ giúp"};
        repairLabels = new String[]{"Sư\u0309a", "Sửa chữa cơ thể", "Sửa chữa tất cả", "Xem"};
        // Nine market actions. The last three each sell all items of one colour grade: white at 6,
        // green at 7 and purple at 8.
        marketLabels = new String[]{"Mua", "Bán", "Taobao", "Xem", "Điện thoại di động", "Kết thúc", "Bán tất cả được trang bị màu trắng", "Bán tất cả các tải màu xanh lá cây", "Bán tất cả các màu tím cài đặt"};
        customizeLabels = new String[]{"Tùy chọn thiết bị", "Để xác định thừa kế"};
        luckLabels = new String[]{"80101c1d", "Để xác định các quá trình tinh lọc", "Xác định việc mở", "Để xác định bức tranh", "Thiết lập một nét duyên dáng may mắn", "Hủy bùa may mắn"};
        materialLabels = new String[]{"Tổng hợp các mục ràng buộc vật liệu thứ nhất", "Tổng hợp các mặt hàng không bị ràng buộc", "Chi tiết"};
        bindingLabels = new String[]{"Tạo thiết bị ràng buộc (không-có thể giao dịch)", "Để tạo ra một thiết bị không ràng buộc (có thể giao dịch)", "Chi tiết"};
        synthesisLabels = new String[]{"Bắt đầu tổng hợp", "Chi tiết"};
        buildLabels = new String[]{"Bắt đầu xây dựng", "Chi tiết"};
        // Seven trade-slot actions, with lock at index 4 and unlock at index 5 side by side.
        tradeSlotLabels = new String[]{"Cuộc bầu cử vào cột giao dịch", "Bị thu hồi từ các cột giao dịch", "Xem chi tiết", "Sửa đổi tiền", "Đã bị khoá giao dịch", "Mở khóa", "Xác định xem các giao dịch"};
        warehouseLabels = new String[]{"Ra khỏi kho", "Frameshift vào kho", "Tiền gửi tiền", "Hủy bỏ các tiền", "Xem chi tiết", "Điện thoại di động", "Sắp xếp kho", "Kết thúc ba lô", "Loại bỏ", "Kho mở rộng"};
        repairMenuLabels = new String[]{"Xem", "Hủy bỏ các", "Chọn", "Sửa chữa nứt", "Quay trở lại"};
        viewLabels = new String[]{"Xem thiết bị", "Xem ngựa", "Xem vũ khí kỳ diệu", "Xem kỹ năng băng đảng"};
        moveLabels = new String[]{"Đặt xuống", "Huỷ bỏ di chuyển"};
        friendLabels = new String[]{"Bạn bè", "Danh sách đen", "Kẻ thù"};
        friendMenuLabels = new String[]{"Thì thầm", "Gửi một lá thư", "Nhóm", "Lời mời vào sự giúp đỡ", "Hủy bỏ bạn bè", "Thêm bạn bè", "Thêm vào làm bạn", "Thông tin chi tiết", "Kéo danh sách đen", "Xóa các kẻ thù"};
        addRemoveLabels = new String[]{"Thêm", "Xóa"};
        String[] friendImportLabels = {"Thêm"};
        squadLabels = new String[]{"Lửa", "Việc chuyển nhượng của đội trưởng", "Xem", "Bỏ đội", "Giải thể đội"};
        featureLockedMessage = "Tính năng này chưa mở!";
        // Twelve chat actions, with chat settings last at index 11.
        chatMenuLabels = new String[]{"Kênh phát biểu", "Xem mục", "Xem nhiệm vụ", "Thì thầm", "Thông tin chi tiết", "Thêm một người bạn", "Nhóm", "E-mail", "Được mời tham dự để thành viên", "Danh sách đen", "Báo cáo", "Cài đặt Trò chuyện"};
        studyLabels = new String[]{"Học tập", "Xem"};
        sendLabels = new String[]{"Truyền", "Quay trở lại"};
        // Eleven mail actions, from viewing at 0 to unsubscribing at 10.
        mailLabels = new String[]{"Xem tin nhắn", "Trả lời một tin nhắn", "Thêm bạn bè", "Viết một tin nhắn mới", "Để nhận được file đính kèm", "Xem file đính kèm", "Trả lại tin nhắn", "Xóa tin nhắn", "Xóa đọc", "Yêu thích Thư", "Hủy đăng ký"};
        // Eight edit actions for a draft, with send first and the three price fields last.
        mailEditLabels = new String[]{"Gửi Mail", "Sửa đổi người nhận", "Sửa đổi các tiêu đề", "Sửa đổi các nội dung", "Thay đổi trong của họ", "Sửa đổi vàng", "Sửa đổi giá vàng", "Sửa đổi mức giá của tiền tệ trên bầu trời"};
        gameListLabels = new String[]{"Nhập các trò chơi", "Xóa", "Quay trở lại"};
        String[] forumTabs = {"Trực tuyến", "Diễn đàn"};
        wayfindingBackLabels = new String[]{"Wayfinding", "Quay trở lại"};
        copyLabels = new String[]{"Tạo một bản sao", "Thành một bản sao của", "Thông tin chi tiết"};
        auctionMenuLabels = new String[]{"A mua", "Đấu giá", "Thông tin chi tiết", "Tìm kiếm lại", "Các mục để bán", "Thu hồi bán"};
        territoryLabels = new String[]{"Mua lãnh thổ", "Thay thế phong cách"};
        buildUpgradeLabels = new String[]{"Xây dựng", "Nâng cấp"};
        mapMenuLabels = new String[]{"Tiểu-cảnh", "Truyền", "Wayfinding", "Thông tin chi tiết", "Tìm kiếm", "Tôi"};
        // The same two texts as the local forumTabs array above, with online at 0 and forum at 1.
        onlineForumLabels = new String[]{"Trực tuyến", "Diễn đàn"};
        // Twelve equipment-slot names. "Vòng" fills both index 8 and index 11, so a search by text
        // returns 8, and the two slots print alike.
        armorLabels = new String[]{"Khăn choàng", "Mũ bảo hiểm", "Tâ\u0341m gia\u0341p che ngư\u0323c", "Bu\u0340a", "Arms", "Gauntlets", "Dây lưng", "Xà cạp", "Vòng", "Giày dép", "Thời trang", "Vòng"};
        // Eleven entries read by category number. Indices 0, 8 and 9 hold their own digit as text,
        // and "Khác" sits last at 10.
        craftCategoryLabels = new String[]{"0", "Tailor", "Da", "Giả mạo", "Chế biến thực phẩm", "Dược", "Gem", "Vật liệu", "8", "9", "Khác"};
        // The first nine entries equal skillStats in order, with an energy entry added as the
        // tenth, so any index from 0 to 8 gives the same name in both arrays.
        attributeLabels = new String[]{"Cuộc sống", "Nội lực", "Buộc", "Hiến pháp", "Hoạt động phương pháp", "Nhận thức", "Lượt", "Tránh", "Luck", "Năng lượng"};
        // Ten status lines for connecting and loading. Entries 1 to 9 each name one stage, from
        // connecting to the network through building the game world and loading resources.
        connectionLabels = new String[]{"", "Kết nối vào mạng", "Lấy danh sách các máy chủ", "Tải các nguồn lực cần thiết", "Truy cập đến vai trò thông tin", "Hạ cánh các vai trò của", "Tải về tài nguyên chụp", "Để xây dựng thế giới game", "Tải về NPC Tài nguyên", "Bảo tồn tài nguyên"};

        // Five advisory lines on account care, free play and connection speed, including how to
        // reach customer service.
        accountWarnings = new String[]{
            "Hãy chăm sóc tốt của tài khoản game của mình trong trò chơi",
            "Fate CV đảm bảo với bạn vĩnh viễn miễn phí, hãy yên tâm rằng các trò chơi",
            "Tốc độ kết nối và môi trường mạng, hãy kiên nhẫn",
            "Nếu bạn không thể nhập các trò chơi, xin vui lòng gọi dịch vụ khách hàng 555-0100 hoặc 555-0199",
            "Số phận của dịch vụ khách hàng không ở dưới bất kỳ hình thức nào để có được tài khoản game của người chơi!"
        };
        tierThresholds = new int[]{10, 20, 30, 50, 100, 300, 500};
        // Each text lists, for its amount, the sky currency, the wage and the gang's wage
        // increase. For example, at index 4 an amount of 100 gives 1100 sky currency, 330 wage and
        // 220 gang wage, so the two wage figures run at about three to two.
        tierDescriptions = new String[]{
            "10 nhân dân tệ thẻ trả trước: 100 bầu trời tiền tệ, và nhận được 30 tiền lương, tiền lương tăng 20 trong băng đảng của mình.",
            "20 nhân dân tệ thẻ trả trước: 206 tệ bầu trời, và nhận được 61 tiền lương, 41 tiền lương tăng trong băng đảng của mình.",
            "30 nhân dân tệ thẻ trả trước: Nhận được 312 tệ bầu trời, nhận được mức lương 93, 62 tiền lương tăng trong băng đảng của mình.",
            "50 nhân dân tệ thẻ trả trước: 525 của tiền xu bầu trời, sẽ nhận được 157 của tiền lương, và thuộc về các băng đảng để tăng 105 lương.",
            "100 nhân dân tệ thẻ trả trước: 1100 bầu trời tiền tệ, và nhận được 330 tiền lương, thuộc về các băng đảng để tăng 220 lương.",
            "300 nhân dân tệ thẻ trả trước: Lấy 3.300 đồng tiền bầu trời, sẽ nhận được 990 trên tiền lương, và thuộc về các băng đảng để tăng 660 lương.",
            "500 nhân dân tệ thẻ trả trước: Có được 5.500 đồng tiền bầu trời, để nhận được 1650 tăng lương tiền lương 1100 trong băng đảng của mình."
        };
        tierDetails = new String[]{
            "Tên của bạn", "Sự nghiệp của bạn",
            "Mỗi đầu thai để kế thừa một tỷ lệ phần trăm nhất định lần lượt trong thời gian sở hữu cuộc đời của mình, ít hơn 10 lần mỗi tái sinh có thể nhận được một điểm thuộc tính miễn phí",
            "Cấp của bạn, cao hơn các mức độ tài sản trị giá hơn",
            "Tỷ lệ phần trăm của kinh nghiệm của bạn, khi nó đạt đến 100% sẽ nâng cấp",
            "Bạn thuộc về trại, trại thù địch, người chơi có thể tấn công bạn, những người mới bắt đầu sẽ được bảo vệ",
            "Băng đảng của bạn, băng đảng là nơi mà bạn thuộc về, để tham gia băng đảng liên quan đến việc thành lập của thành phố có thể nhận được rất nhiều lợi ích",
            "Nhiệm vụ của bạn trong băng nhóm, bạn có thể nâng cao vị trí cao hơn trong cùng một băng đảng của các cầu thủ, lên đến thực tế chính",
            "Giới tính của bạn, duy nhất giữa nam giới và phụ nữ",
            "Và bạn có tên của người chơi khác trong quan hệ hôn nhân"
        };
        // Ten currency help texts. Recharge and wage currency come first, and the warning about
        // gold's upper limit is at index 3.
        currencyTexts = new String[]{
            "Nạp tiền tệ có thể được sử dụng để mua Mall Sky đạo cụ mạnh mẽ",
            "Sạc lại quay trở lại tham gia vào các hoạt động và băng đảng và những cách khác để có được tiền lương, đạo cụ được sử dụng để mua lương Mall",
            "Daguai tiền tệ trò chơi có thể thu được bằng cách lưu thông trong các trò chơi làm nhiệm vụ,",
            "Vàng, nếu giới hạn trên là một phần của nó sẽ biến mất. Xin lưu ý rằng vàng tối đa của bạn",
            "Một lần khi một lao động nông nghiệp có thể có được phép thuật tinh thể pha lê ma thuật được sử dụng để mua vũ khí ma thuật và các đạo cụ liên quan đến ngựa, các tinh thể kỳ diệu mua không ràng buộc",
            "Tham gia vào các hoạt động khác nhau để có được linh hồn tâm linh, tinh thần linh hồn được sử dụng để mua vũ khí ma thuật và các đạo cụ liên quan đến ngựa, mặt hàng được mua với linh hồn là ràng buộc",
            "Tham gia vào chiến trường, để hoàn thành nhiệm vụ để đánh bại kẻ thù có thể có được những vinh dự cho việc trao đổi chính thức và kinh nghiệm",
            "Intensifier thiết bị cần phải tiêu thụ tiền tệ, bạn có thể mua Trồng trọt của các nhà điều hành trung tâm mua sắm",
            "Hoàn thành bản sao của nhiệm vụ để có được những đạo cụ, có thể được sử dụng để mua lại một số các đạo cụ",
            "Làm nhiệm vụ băng đảng và băng đảng bản sao của tiền tệ có thể được sử dụng để mua lại các băng đảng một loạt các đạo cụ và kỹ năng quan trọng"
        };
        // Ten per-point explanations. Entries 0 to 8 follow the skillStats order from life to
        // luck, and entry 9 covers freely assignable points gained through reincarnation.
        timeRuleTexts = new String[]{
            "01:00 Y tế tăng 50 điểm tối đa giá trị thực tế của cuộc sống, lớn hơn giá trị của cuộc sống thuận lợi hơn cho sự sống còn",
            "1:00 nội lực để tăng cường 50 điểm tiêu thụ Nei trần thực tế Lizhi Lizhi Nei cho mỗi kỹ năng diễn viên",
            "1:00 Sức mạnh 05:00 sức mạnh tấn công bên ngoài công việc, có thể làm tăng thiệt hại của công việc bên ngoài của đối phương, các thuộc tính chính của sự nghiệp tấn công vật lý",
            "1:00 hiến pháp tăng cường 3:00 lực lượng phòng thủ bên ngoài công việc, giảm bớt công việc bên ngoài chấn thương của mình",
            "1:00 intraoperative phương pháp để tăng cường 05:00 sức mạnh tấn công nội bộ sức mạnh, có thể làm tăng thiệt hại của sức mạnh nội bộ của các thuộc tính của đối phương sự nghiệp cuộc tấn công của phương pháp hoạt động",
            "01:00 nhận thức tăng cường quốc phòng 3:00 sức mạnh nội bộ, có thể giảm bớt thiệt hại của cơ quan nội tạng của riêng mình",
            "1:00 Lượt nâng cao tỷ lệ hit của 0,01%, có thể tăng tỷ lệ thành công của hit là kẻ thù",
            "1:00 trốn tránh tăng cường Rate Flee của 0,01%, giảm xác suất của đối phương nhấn",
            "01:00 may mắn nâng cao tỷ lệ crit 0,005% có thể làm tăng cơ hội có con số thương tích lớn",
            "Bạn có thể gán những điểm cộng thêm, có thể được gán cho bất kỳ tài sản lên. Truy cập có thể tăng điểm mỗi luân hồi tái sinh cao hơn số lượng, tổng số điểm có thể được thêm vào"
        };
        // Thirty-one combat stat explanations. The damage block at 21 to 25 and the resistance
        // block at 26 to 30 both begin with fire then ice, a different element order from
        // skillDamageTypes, so indices cannot be shared between the two lists.
        combatTexts = new String[]{
            "Cuộc sống hiện tại và cuộc sống tối đa, cuộc sống hiện tại của 0 là sự chết",
            "Nội lực và nội lực tối đa, nội lực là quá nhỏ không thể sử dụng các kỹ năng",
            "Công việc tấn công bên ngoài thiệt hại, thiệt hại vật chất",
            "Khả năng chống lại cuộc tấn công bởi sức mạnh bên ngoài, phòng thủ vật lý",
            "Thiệt hại của sức mạnh nội bộ tấn công, sức mạnh tấn công ma thuật",
            "Khả năng chống tấn công các cơ quan nội tạng, quốc phòng lực lượng ma thuật",
            "Xác suất các cuộc tấn công của đối phương, khả năng tỷ lệ cao hơn hit để đánh kẻ thù",
            "Cao hơn né tránh các cuộc tấn công của đối phương, khả năng trốn tránh cao hơn là khả năng để né tránh các cuộc tấn công",
            "Xác suất tấn công crit, crit thiệt hại",
            "Giảm xác suất là crit, giá trị lớn hơn, xác suất thấp hơn là crit",
            "Nguyên nhân tỷ lệ crit thiệt hại bổ sung, chấn thương cao hơn crit",
            "Giảm crit thiệt hại, giá trị lớn hơn, nhỏ hơn crit thiệt hại",
            "Đi bộ tốc độ trên bản đồ, gắn kết và kỹ năng",
            "Tấn công, thiệt hại tăng trở lại để xác suất của nhau",
            "Giá trị thiệt hại trong sự phục hồi phục hồi thành công phía bên kia tỷ lệ phần trăm của",
            "Tấn công để giảm xác suất của nỗi đau của riêng mình",
            "Giảm tỷ lệ phần trăm của giá trị thiệt hại sẽ cung cấp cho họ thành công",
            "Khi bị tấn công, nhiều người buộc phải giảm xác suất thiệt hại tấn công của nhau chỉ khi tài sản của tỷ lệ giảm tương ứng với thiệt hại lớn hơn 00:00",
            "Khi buộc phải giảm bớt thương tích để xác định thành công có thể bị buộc phải giảm ở phía bên kia của tỷ lệ phần trăm tổn thương",
            "Bỏ qua giá trị của việc bảo vệ công việc bên ngoài của kẻ tấn công trong vụ tấn công",
            "Bỏ qua giá trị của việc bảo vệ sức mạnh nội bộ của kẻ tấn công trong vụ tấn công",
            "Mỗi một cuộc tấn công yếu tố bổ sung thiệt hại tài sản cháy",
            "Mỗi tấn công, các thuộc tính bổ sung thiệt hại phần tử băng",
            "Mỗi tấn công, các yếu tố bổ sung thiệt hại tài sản của tôi",
            "Mỗi một cuộc tấn công tinh thần bổ sung các yếu tố thiệt hại về tài sản",
            "Mỗi một cuộc tấn công tối bổ sung các yếu tố thiệt hại về tài sản",
            "Các yếu tố kháng cháy thiệt hại về tài sản",
            "Ice yếu tố tài sản thiệt hại kháng",
            "Đề kháng với các thuộc tính thiệt hại yếu tố Lei",
            "Sức đề kháng để gây thiệt hại các thuộc tính yếu tố tinh thần",
            "Sức đề kháng yếu tố đen tối của thiệt hại về tài sản"
        };
        // Four honor texts: how honor is earned, how it converts to experience, and the kill and
        // death counts.
        honorTexts = new String[]{
            "Tham gia trong chiến trường, để hoàn thành một nhiệm vụ cụ thể để đánh bại kẻ thù có thể có được những vinh dự cho việc trao đổi chính thức và kinh nghiệm",
            "Chính thức cao hơn giá trị của kinh nghiệm đã đạt được cùng một lượng kinh nghiệm Trao đổi danh dự",
            "Kill tổng số cầu thủ của vụ giết người đại diện cho các bạn chiến đấu với những người thường có trên tay",
            "Số lượng người chơi bị giết, thường xuyên bị bắt nạt xấu"
        };
        passwordTexts = new String[]{
            "Sửa đổi các mật khẩu tài khoản",
            "Thiết lập lại mật khẩu tài khoản",
            "Thiết lập mật khẩu cấp cao",
            "Văn bản bị ràng buộc hợp lệ",
            "Đóng băng tài khoản",
            "Thaw tài khoản"
        };
        passwordHelpTexts = new String[]{
            "Sửa đổi mật khẩu tài khoản trò chơi cần một tài khoản trò chơi, các mật khẩu cũ.",
            "Thiết lập lại mật khẩu tài khoản cần phải là một mật khẩu tài khoản game. Tài khoản này không được thiết lập cao cấp mật khẩu không thể sử dụng tính năng này.",
            "Nâng cao mật khẩu 6-12 số hoặc chữ. Mật khẩu tiên tiến được sử dụng để thiết lập lại mật khẩu tài khoản để ràng buộc các tài liệu nhận dạng, phong toả tài khoản unbundling tài khoản. Cẩn thận để thiết lập mật khẩu tiên tiến và không tiết lộ cho người khác, bị lãng quên mật khẩu cấp cao, xin vui lòng liên hệ với dịch vụ khách hàng.",
            "Các văn bản ràng buộc hợp lệ được yêu cầu phải hoàn thành một chứng minh hợp lệ, sĩ quan quân đội, với số lượng sinh viên và mật khẩu cao cấp. Các văn bản ràng buộc hợp lệ có thể được sử dụng để lấy mật khẩu cấp cao, mật khẩu tài khoản. Hãy cố gắng không để điền vào một số ID không hợp lệ, nếu không nó sẽ không có khả năng lấy lại mật khẩu và thay đổi các văn bản ràng buộc. Để thay đổi, xin vui lòng liên hệ với dịch vụ khách hàng.",
            "Các tài khoản sẽ không còn đóng băng tài khoản có thể được tìm thấy trên các trò chơi. Phong toả tài khoản cần phải cung cấp một số tài liệu ràng buộc.",
            "Nếu tài khoản của bạn được đông lạnh, tính năng này có thể ngưng việc khoá, Không bắt buộc các tài khoản có thể là một hạ cánh bình thường. Unbundling tài khoản số lượng các văn bản ràng buộc."
        };
        // Five point labels. Entries 1 to 4 name material points by colour, in the order green,
        // purple, gold and red.
        pointTexts = new String[]{
            "Trợ giúp cống",
            "Điểm màu xanh lá cây nguyên liệu",
            "Điểm màu tím nguyên liệu",
            "Điểm vàng vật chất",
            "Điểm Red vật liệu"
        };
        // A heading at index 0, followed by one e-mail line and two phone lines.
        contactTexts = new String[]{
            "Thông tin khách hàng:",
            "邮件:support@game.example",
            "Điện thoại: 555-0100",
            "Điện thoại: 555-0199"
        };
        // Twenty-three emote names, indexed 0 to 22.
        emotionTexts = new String[]{
            "Nước mắt chảy", "Vì vậy, thần kinh", "Yêu", "Tham lam",
            "Fury", "Khiếu nại", "Shut up", "囧", "Bye",
            "Thái độ khinh thị", "Cười", "Anger", "Im lặng",
            "Sleepy bão", "Anthomaniac", "Lời khen ngợi",
            "Doanh thu", "Oh yeah", "OK", "Cắt chết bạn",
            "Heartbreak", "Hôn", "Nhu cầu treo"
        };
    }
}
