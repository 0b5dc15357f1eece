/*
 * Builds an in-memory table of telephone dialling entries, each pairing a country label with its
 * "+" dialling code and the digit groups that may follow it. It uses the table to list country
 * names and to rewrite dialled numbers into international "+" form. The constructor fills the
 * table once, and the methods here only read it. normalizeNumber picks a home entry from a
 * reference number, then treats the second number as "+"-prefixed, "00"-prefixed or bare digits,
 * calling matchesKnownPrefix to test bare digits. Where entries share or nest codes, the first
 * match follows Hashtable enumeration order, not insertion order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps no state beyond the table built at construction, so every instance carries its own full
 * set of entries; being final, its lookups cannot be changed by a subclass.
 */
public final class CountryDirectory
{

    /**
     * Maps each label String to its FormData entry. The label is the key, so a second entry with
     * an existing label would replace the first, and size() counts distinct labels. The raw type
     * means every read has to cast back to FormData. It is package-private, so other code in the
     * package can reach it directly.
     */
    Hashtable countries = new Hashtable();

    /**
     * Fills countries with one block per entry, each following the same steps: create a FormData,
     * set label to the display name, value to the "+"-prefixed dialling code, and options to the
     * digit groups expected straight after that code, then put it under its label. The order of
     * the blocks has no effect on lookups, because Hashtable does not keep insertion order.
     */
    public CountryDirectory(){
        // One variable is reused for every block, but each block assigns a fresh FormData before
        // setting fields, so each stored entry is a separate object; dropping a "new FormData()"
        // line would make the next block overwrite fields of the entry already in the table.
        FormData country;

        country = new FormData();
        country.label =  "Afghanistan";
        country.value =  "+93";
        country.options = new String[]{"700", "707", "75", "77", "786", "788", "797", "799"};
        // The key is read from the label set just above, so label must be assigned before put; a
        // label repeated in a later block would silently replace this entry.
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Albania";
        country.value =  "+355";
        country.options = new String[]{"66", "67", "68", "69"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Algeria";
        country.value =  "+213";
        country.options = new String[]{"7", "5", "6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "American Samoa";
        country.value =  "+1684";
        country.options = new String[]{""};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Andorra";
        country.value =  "+376";
        country.options = new String[]{"3"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Angola";
        country.value =  "+244";
        country.options = new String[]{"91", "92", "93"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Anguilla";
        country.value =  "+1264";
        country.options = new String[]{"722"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Antigua and Barbuda";
        country.value =  "+1268";
        country.options = new String[]{"7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label = "Argentina";
        country.value =  "+54";
        country.options = new String[]{"9", "15"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Armenia";
        country.value =  "+374";
        country.options = new String[]{"55", "77", "91", "93", "94", "95", "97", "98", "99"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Aruba";
        country.value =  "+297";
        country.options = new String[]{""};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Australia";
        country.value =  "+61";
        country.options = new String[]{"4"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Austria";
        country.value =  "+43";
        country.options = new String[]{"650", "660", "664", "676", "680", "681", "688", "699"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Azerbaijan";
        country.value =  "+994";
        country.options = new String[]{"40", "50", "51", "55", "70", "77"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Bahamas";
        country.value =  "+1242";
        country.options = new String[]{"35", "45", "55"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Bahrain";
        country.value =  "+973";
        country.options = new String[]{"33", "36", "38", "39"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Bangladesh";
        country.value =  "+880";
        country.options = new String[]{"11", "15", "16", "17", "181", "19"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Belarus";
        country.value =  "+375";
        country.options = new String[]{"259", "291", "292", "293", "294", "295", "296", "297", "298", "299", "336", "444", "445", "447"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Belgium";
        country.value =  "+32";
        country.options = new String[]{"47", "48", "49"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Belize";
        country.value =  "+501";
        country.options = new String[]{"6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Benin";
        country.value =  "+229";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Bhutan";
        country.value =  "+975";
        country.options = new String[]{"17"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Bolivia";
        country.value =  "+591";
        country.options = new String[]{"6", "7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Bosnia";
        country.value =  "+387";
        country.options = new String[]{"61", "62", "63", "65", "66"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Botswana";
        country.value =  "+267";
        country.options = new String[]{"7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Brazil";
        country.value =  "+55";
        country.options = new String[]{"6", "7", "8", "9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Brunei";
        country.value =  "+673";
        country.options = new String[]{"8"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Bulgaria";
        country.value =  "+359";
        country.options = new String[]{"48", "87", "88", "89"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Burkina Faso";
        country.value =  "+226";
        country.options = new String[]{"70", "71", "72", "74", "75", "76", "78", "79"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Burundi";
        country.value =  "+257";
        country.options = new String[]{"7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Cambodia";
        country.value =  "+855";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Cameroon";
        country.value =  "+237";
        country.options = new String[]{"7", "9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Canada";
        // "+1" is the value of Canada, Dominican Republic, Puerto Rico and United States, and is
        // also a prefix of codes such as "+1684" and "+1264". A reference number starting with
        // "+1" can therefore match any of these in normalizeNumber, and which one is taken depends
        // on enumeration order.
        country.value =  "+1";
        country.options = new String[]{""};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Cape Verde";
        country.value =  "+238";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Chile";
        country.value =  "+56";
        country.options = new String[]{"97", "98", "99"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Costa Rica";
        country.value =  "+506";
        country.options = new String[]{"8", "3"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "China";
        country.value =  "+86";
        country.options = new String[]{"13", "15", "18"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Colombia";
        country.value =  "+57";
        country.options = new String[]{"30", "310", "311", "312", "313", "314", "315", "316", "317", "318", "32"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Comoros";
        country.value =  "+269";
        country.options = new String[]{"3"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Republic of Congo";
        country.value =  "+242";
        country.options = new String[]{"4", "5", "6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Democratic Republic of Congo";
        country.value =  "+243";
        country.options = new String[]{"22", "78", "81", "84", "85", "86", "88", "89", "90", "94", "95", "96", "97", "98", "99"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Croatia";
        country.value =  "+385";
        country.options = new String[]{"91", "92", "95", "97", "98", "99"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Cuba";
        country.value =  "+53";
        country.options = new String[]{"5"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Cyprus";
        country.value =  "+357";
        country.options = new String[]{"96", "97", "99"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Czech Republic";
        country.value =  "+420";
        country.options = new String[]{"60", "72", "73", "77"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Denmark";
        country.value =  "+45";
        country.options = new String[]{"20", "30", "31", "40", "41", "42", "50", "51", "52", "53", "60", "61"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Djibouti";
        country.value =  "+253";
        country.options = new String[]{"8"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Dominica";
        country.value =  "+1767";
        country.options = new String[]{"2"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Dominican Republic";
        // The three groups here sit in options rather than in value, so the full leading digits
        // for this entry are value plus option, e.g. "+1" + "809" = "+1809".
        country.value =  "+1";
        country.options = new String[]{"809", "829", "849"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "East Timor";
        country.value =  "+670";
        country.options = new String[]{"7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Ecuador";
        country.value =  "+593";
        country.options = new String[]{"9", "8"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Egypt";
        country.value =  "+20";
        country.options = new String[]{"10", "11", "12", "14", "16", "17", "18", "19", "150", "151", "152"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "El Salvador";
        country.value =  "+503";
        country.options = new String[]{"7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Equatorial Guinea";
        country.value =  "+240";
        country.options = new String[]{"2", "7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Eritrea";
        country.value =  "+291";
        country.options = new String[]{"7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Estonia";
        country.value =  "+372";
        country.options = new String[]{"5"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Ethiopia";
        country.value =  "+251";
        country.options = new String[]{"91"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Fiji";
        country.value =  "+679";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Finland";
        country.value =  "+358";
        country.options = new String[]{"4", "50"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "France";
        country.value =  "+33";
        country.options = new String[]{"6", "7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Gambia";
        country.value =  "+220";
        country.options = new String[]{"7", "9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Georgia";
        country.value =  "+995";
        country.options = new String[]{"41", "51", "55", "57", "58", "68", "71", "74", "77", "79", "90", "91", "92", "93", "95", "96", "97", "98", "99"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Germany";
        country.value =  "+49";
        country.options = new String[]{"15", "16", "17", "700"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Ghana";
        country.value =  "+233";
        country.options = new String[]{"20", "23", "24", "26", "27", "28", "54"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Gibraltar";
        country.value =  "+350";
        country.options = new String[]{"58"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Greece";
        country.value =  "+30";
        country.options = new String[]{"690", "693", "694", "695", "697", "698", "699"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Grenada";
        country.value =  "+1473";
        country.options = new String[]{"41"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Guatemala";
        country.value =  "+502";
        country.options = new String[]{"5", "4"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Guinea";
        country.value =  "+224";
        country.options = new String[]{"6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Guinea-Bissau";
        country.value =  "+245";
        country.options = new String[]{"6", "7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Guyana";
        country.value =  "+592";
        country.options = new String[]{"6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Haiti";
        country.value =  "+509";
        country.options = new String[]{"34", "39", "35", "36", "37", "38", "4"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Honduras";
        country.value =  "+504";
        country.options = new String[]{"3", "8", "9", "7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Hong Kong";
        country.value =  "+852";
        country.options = new String[]{"5", "6", "9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Hungary";
        country.value =  "+36";
        country.options = new String[]{"20", "30", "70"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Iceland";
        country.value =  "+354";
        country.options = new String[]{"6", "8"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "India";
        country.value =  "+91";
        country.options = new String[]{"92", "93", "94", "9", "8", "7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Indonesia";
        country.value =  "+62";
        country.options = new String[]{"811", "812", "813", "814", "815", "816", "817", "818", "819", "838", "852", "853", "855", "856", "858", "859", "878", "898", "899"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Iran";
        country.value =  "+98";
        country.options = new String[]{"91", "931", "932", "934", "935", "936", "937", "938", "939"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Iraq";
        country.value =  "+964";
        country.options = new String[]{"73", "74", "75", "76", "77", "78", "79"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Ireland";
        country.value =  "+353";
        country.options = new String[]{"8", "83", "85", "86", "87", "89"};
        countries.put(country.label, country);

        country = new FormData();
        // Two entries are kept with different codes; writing the code into the label keeps the two
        // keys distinct, so neither replaces the other in the table.
        country.label =  "Palestine +972";
        country.value =  "+972";
        country.options = new String[]{"50", "52", "54", "57"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Palestine +970";
        country.value =  "+970";
        country.options = new String[]{"56", "59"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Italy";
        country.value =  "+39";
        // Order inside options does not change results: matchesKnownPrefix only needs any hit, and
        // normalizeNumber prepends value whichever option matched. Overlapping groups such as
        // "310" and "31100" therefore give the same output, and a repeated item only costs an
        // extra comparison.
        country.options = new String[]{"310", "31100", "31101", "31102", "31103", "31104", "31105", "313", "319", "320",
                             "322", "323", "327", "328", "329", "330", "331", "333", "334", "335", "336", "337", "338", "339", "340", "341", "343", "345",
                             "346","347", "348", "349", "350", "360", "361", "362", "363", "366", "368", "370",
                             "373", "373","377", "380", "388", "389", "390", "391", "392", "393", "397"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Ivory Coast";
        country.value =  "+225";
        country.options = new String[]{"0", "6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Jamaica";
        country.value =  "+1876";
        country.options = new String[]{""};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Japan";
        country.value =  "+81";
        country.options = new String[]{"70", "80", "90"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Jordan";
        country.value =  "+962";
        country.options = new String[]{"79", "78", "77"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Kazakhstan";
        // "+7" is shared with Russia. A reference number starting "+7" selects whichever of the
        // two the table enumerates first; the code put in front of local digits is "+7" either
        // way, but the option list consulted differs.
        country.value =  "+7";
        country.options = new String[]{"700", "701", "702", "705", "707", "777"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Kenya";
        country.value =  "+254";
        country.options = new String[]{"71", "72", "73", "74", "75", "77"};
        countries.put(country.label, country);

        country = new FormData();
        // As with Palestine, the code in the label keeps the two keys distinct. "+377" here is
        // also Monaco's value and "+386" is Slovenia's, so a reference number with either code can
        // match more than one entry.
        country.label =  "Kosovo +386";
        country.value =  "+386";
        country.options = new String[]{"49"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Kosovo +377";
        country.value =  "+377";
        country.options = new String[]{"44"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Kuwait";
        country.value =  "+965";
        country.options = new String[]{"5", "6", "9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Kyrgyztan";
        country.value =  "+996";
        country.options = new String[]{"5"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Laos";
        country.value =  "+856";
        country.options = new String[]{"20"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Latvia";
        country.value =  "+371";
        country.options = new String[]{"2"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Lebanon";
        country.value =  "+961";
        country.options = new String[]{"3", "70", "71", "76"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Lesotho";
        country.value =  "+266";
        country.options = new String[]{"58", "6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Libya";
        country.value =  "+218";
        country.options = new String[]{"91", "92"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Liechtenstein";
        country.value =  "+423";
        country.options = new String[]{"7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Lithuania";
        country.value =  "+370";
        country.options = new String[]{"6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Luxembourg";
        country.value =  "+352";
        country.options = new String[]{"621", "628", "661", "668", "691", "698"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Macau";
        country.value =  "+853";
        country.options = new String[]{"6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Macedonia";
        country.value =  "+389";
        country.options = new String[]{"70", "71", "72", "75", "76", "77", "78"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Madagascar";
        country.value =  "+261";
        country.options = new String[]{"3"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Malawi";
        country.value =  "+265";
        country.options = new String[]{"8", "9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Malaysia";
        country.value =  "+60";
        country.options = new String[]{"1"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Maldives";
        country.value =  "+960";
        country.options = new String[]{"7", "9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Mali";
        country.value =  "+223";
        country.options = new String[]{"3", "4", "5", "6", "9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Malta";
        country.value =  "+356";
        country.options = new String[]{"77", "79", "98", "99"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Mauritania";
        country.value =  "+222";
        country.options = new String[]{"6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Mauritius";
        country.value =  "+230";
        country.options = new String[]{"7", "8", "9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Mexico";
        country.value =  "+52";
        country.options = new String[]{"1"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Moldova";
        country.value =  "+373";
        country.options = new String[]{"65", "60", "67", "68", "69", "78", "79"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Monaco";
        country.value =  "+377";
        country.options = new String[]{"4", "6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Montenegro";
        country.value =  "+382";
        country.options = new String[]{"69", "67", "68"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Mongolia";
        country.value =  "+976";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Morocco";
        country.value =  "+212";
        country.options = new String[]{"6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Mozambique";
        country.value =  "+258";
        country.options = new String[]{"8"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Myanmar";
        country.value =  "+95";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Namibia";
        country.value =  "+264";
        country.options = new String[]{"81", "60", "85"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Nauru";
        country.value =  "+674";
        country.options = new String[]{"555"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Nepal";
        country.value =  "+977";
        country.options = new String[]{"98"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Netherlands";
        country.value =  "+31";
        country.options = new String[]{"6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "New Zealand";
        country.value =  "+64";
        country.options = new String[]{"20", "21", "22", "23", "24", "25", "27", "280", "28", "283", "29"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Nicaragua";
        country.value =  "+505";
        country.options = new String[]{"8"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Nigeria";
        country.value =  "+234";
        country.options = new String[]{"80", "90"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "North Korea";
        country.value =  "+850";
        country.options = new String[]{""};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Norway";
        country.value =  "+47";
        country.options = new String[]{"4", "9", "59"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Oman";
        country.value =  "+968";
        country.options = new String[]{"968"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Pakistan";
        country.value =  "+92";
        country.options = new String[]{"30", "34", "33", "32", "31", "35"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Panama";
        country.value =  "+507";
        country.options = new String[]{"5", "6", "7", "4"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Papua New Guinea";
        country.value =  "+675";
        country.options = new String[]{"68", "69"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Paraguay";
        country.value =  "+595";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Peru";
        country.value =  "+51";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Philippines";
        country.value =  "+63";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Poland";
        country.value =  "+48";
        country.options = new String[]{"50", "51", "53", "60", "66", "69", "72", "78", "79", "88"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Portugal";
        country.value =  "+351";
        // Groups may be of any length, up to four digits here; they are compared as plain string
        // prefixes, so "91" alone covers every number whose digits after the code start with 91.
        country.options = new String[]{"91", "922", "926", "927", "9290", "9291", "9292", "9293", "9294", "9396"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Puerto Rico";
        country.value =  "+1";
        country.options = new String[]{"787", "939"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Qatar";
        country.value =  "+974";
        country.options = new String[]{"3", "5", "6", "7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Romania";
        country.value =  "+40";
        country.options = new String[]{"70", "711", "72", "73", "74", "75", "76", "77", "78"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Russia";
        country.value =  "+7";
        country.options = new String[]{"901", "902", "903", "904", "905", "906", "908", "909", "91", "92", "93", "950", "951", "952", "953"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Rwanda";
        country.value =  "+250";
        country.options = new String[]{"7", "8"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Samoa";
        country.value =  "+685";
        country.options = new String[]{"77"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "San Marino";
        country.value =  "+378";
        country.options = new String[]{"66"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Sao Tome";
        country.value =  "+239";
        country.options = new String[]{"90"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Suadi Arabia";
        country.value =  "+966";
        country.options = new String[]{"50", "54", "55", "56", "59"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Senegal";
        country.value =  "+221";
        country.options = new String[]{"775", "776"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Serbia";
        country.value =  "+381";
        country.options = new String[]{"60", "61", "62", "63", "64", "65", "66", "69"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Seychelles";
        country.value =  "+248";
        country.options = new String[]{"5", "7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Sierra Leone";
        country.value =  "+232";
        country.options = new String[]{"23", "30", "33", "7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Singapore";
        country.value =  "+65";
        country.options = new String[]{"8", "9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Slovakia";
        country.value =  "+421";
        country.options = new String[]{"901", "902", "903", "904", "910", "911", "912", "914", "905", "906", "907", "908", "915", "916", "917", "918", "940", "944", "948", "949"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Slovenia";
        country.value =  "+386";
        country.options = new String[]{"21", "30", "31", "40", "41", "49", "50", "51", "60", "61", "64", "70", "71"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "South Africa";
        country.value =  "+27";
        country.options = new String[]{"7", "8"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "South Korea";
        country.value =  "+82";
        country.options = new String[]{"10", "11", "16", "17", "18", "19"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Spain";
        country.value =  "+34";
        country.options = new String[]{"6"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Sri Lanka";
        country.value =  "+94";
        country.options = new String[]{"71", "72", "75", "77", "78"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Sudan";
        country.value =  "+249";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Suriname";
        country.value =  "+597";
        country.options = new String[]{"8"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Swaziland";
        country.value =  "+268";
        country.options = new String[]{"60"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Sweden";
        country.value =  "+46";
        country.options = new String[]{"70", "73", "76"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Switzerland";
        country.value =  "+41";
        country.options = new String[]{"74", "76", "77", "78", "79"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Syria";
        country.value =  "+963";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Taiwan";
        country.value =  "+886";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Tajikistan";
        country.value =  "+992";
        // Both "9" and longer groups starting with 9 are listed; any number matching a longer
        // group also matches "9", so the longer ones never change a result.
        country.options = new String[]{"9", "90", "910", "911", "912", "913", "914", "915", "916", "917", "918", "919", "92", "93", "95", "96", "97", "98"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Tanzania";
        country.value =  "+255";
        country.options = new String[]{"74"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Thailand";
        country.value =  "+66";
        country.options = new String[]{"8"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Togo";
        country.value =  "+228";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Tunisia";
        country.value =  "+216";
        country.options = new String[]{"2", "9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Turkey";
        country.value =  "+90";
        country.options = new String[]{"5", "50", "53", "54", "55"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Turkmenistan";
        country.value =  "+993";
        country.options = new String[]{"65", "66", "67"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Uganda";
        country.value =  "+256";
        country.options = new String[]{"7"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Ukraine";
        country.value =  "+380";
        country.options = new String[]{"39", "50", "63", "66", "67", "68", "91", "95", "96", "97", "99"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "United Arab Emirates";
        country.value =  "+971";
        country.options = new String[]{"50", "56", "55"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "United Kingdom";
        country.value =  "+44";
        // "7624" is already covered by "7" groups only if one of them prefixes it; here none do
        // ("74", "75", "77", "78", "79"), so "7624" is the entry that accepts numbers beginning
        // 7624 after "+44".
        country.options = new String[]{"74", "75", "7624", "77", "78", "79"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "United States";
        country.value =  "+1";
        country.options = new String[]{""};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Uruguay";
        country.value =  "+598";
        country.options = new String[]{"91", "93", "94", "95", "96", "97", "98", "99"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Uzbekistan";
        country.value =  "+998";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Vanuatu";
        country.value =  "+678";
        country.options = new String[]{"4", "5"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Venezuela";
        country.value =  "+58";
        country.options = new String[]{"4", "412", "414", "416", "424", "426"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Vietnam";
        country.value =  "+84";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Yemen";
        country.value =  "+967";
        country.options = new String[]{"7", "70", "71", "73", "77"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Zambia";
        country.value =  "+260";
        country.options = new String[]{"9"};
        countries.put(country.label, country);

        country = new FormData();
        country.label =  "Zimbabwe";
        country.value =  "+263";
        country.options = new String[]{"11", "733", "91"};
        countries.put(country.label, country);

    }

    /**
     * Returns every label in the table as a new array, sorted ascending by String.compareTo. That
     * comparison is by UTF-16 code unit, so it is case-sensitive and uppercase letters sort before
     * lowercase. The array is built fresh on each call, so callers can change it without touching
     * the table.
     */
    public final String[] getCountryNames()
    {
        FormData cd;
        // Sized from countries.size() before iterating, so there is exactly one slot per entry; an
        // empty table gives an empty array.
        String[] countryList = new String[countries.size()];
        int i =0;
        // Copies labels in the Hashtable's enumeration order, which is unrelated to the
        // constructor's order; only the sort below gives callers a predictable order.
        for(Enumeration e = countries.elements(); e.hasMoreElements();)
        {
            // Every value stored by the constructor is a FormData, so this cast holds for the
            // entries built here.
            cd = (FormData)e.nextElement();
            countryList[i++] = cd.label;
        }
        // Any exception thrown inside the sort is swallowed, and the array is returned in whatever
        // order it had reached.
        try
        {
            // arr is just another reference to countryList, so swaps made through arr sort the
            // very array that is returned.
            String arr[] = countryList;
            // bubble sort by country name
            boolean sorted=false;
            String temp;
            // length marks the last index of the still-unsorted part; it starts one past that and
            // is pre-decremented before each pass.
            int length = arr.length;
            // Each pass carries the largest remaining label up to index length, and the
            // pre-decrement shrinks the unsorted part by one per pass. Passes continue until
            // length drops to -1, so n labels take n passes. For an empty array the first test is
            // -1 >= 0 and no pass runs. Trace for "Peru","Fiji","Cuba": the pass with length 2
            // gives "Fiji","Cuba","Peru", the pass with length 1 gives "Cuba","Fiji","Peru", and
            // length 0 makes no comparisons.
            while(--length >= 0) {
            sorted = true;
            // j stops at length-1, so arr[j+1] reaches at most index length and never runs past
            // the end; on the first pass length is n-1.
            for (int j = 0; j < length; j++)
                {
                    // Swaps only when strictly greater, so equal labels never pass each other.
                    // "Bosnia" stays ahead of "Botswana" because 's' is below 't' at the third
                    // character.
                    if (arr[j].compareTo(arr[j+1]) > 0)
                    {
                        // Three-step swap through temp moves the larger label one slot to the
                        // right.
                        temp = arr[j];
                        arr[j] = arr[j+1];
                        arr[j+1] = temp;
                        sorted = false;
                    }
                }
            }
        }
        catch(Exception err)
        {
        }
        // Returns the same array that was filled and then sorted in place above.
        return countryList;
    }

    /**
     * Rewrites fullnumber into "+"-prefixed international form. pnumber is a reference number that
     * must begin with a table code such as "+31"; it decides which country's code goes in front of
     * local digits. Both arguments must be non-null: a null fullnumber throws at the first check,
     * and a null pnumber throws in the search loop. The parameter pnumber is then reused to hold
     * the result.
     */
    public final String normalizeNumber(String pnumber, String fullnumber)
    {
        FormData fd;


        // Checked before anything else, so numbers starting "611" or "+611" come back as exactly
        // "611" with any later digits dropped, and pnumber is never examined; e.g. "6119" returns
        // "611".
        if(fullnumber.startsWith("611")||fullnumber.startsWith("+611"))
            return "611";
        // Keeps its initial value unless some entry's code prefixes pnumber; the test below reads
        // that unchanged value as "no home entry found".
        String countryGroup="";
        // Takes the first entry, in enumeration order, whose value is a prefix of pnumber. Codes
        // can be shared ("+1", "+7", "+377", "+386") or nested ("+1" inside "+1684"), so for such
        // reference numbers the chosen entry depends on the Hashtable's order. Matching uses the
        // code alone; the reference country's options play no part here. E.g. "+31612345678"
        // matches only Netherlands.
        for(Enumeration e = countries.elements(); e.hasMoreElements();)
        {
            fd = (FormData)e.nextElement();
            // A plain prefix test, so pnumber must carry the leading "+" to match anything, since
            // every value starts with "+".
            if(pnumber.startsWith(fd.value))
            {
                countryGroup = fd.label;
                break;
            }
        }
        // When pnumber starts with no known code, fullnumber is returned untouched, without any
        // "00" or leading-zero handling.
        if (countryGroup=="")
            return fullnumber;
        // Fetches, by its label key, the same entry the loop just found; cd supplies the home code
        // and options used for bare digits below.
        FormData cd = (FormData)countries.get(countryGroup);

        // Three shapes of fullnumber are handled. A number starting "+" is taken as already
        // international and returned as it is. One starting "00" has those two digits replaced by
        // "+", e.g. "00441234" becomes "+441234". Anything else is treated as bare or local digits
        // in the branch below. Neither of the first two shapes is checked against the table.
        if(fullnumber.startsWith("+"))
            pnumber = fullnumber;
        else if(fullnumber.startsWith("00"))
            pnumber = "+"+fullnumber.substring(2);
        else
        {
            // Strips a single leading zero, e.g. "0612345678" becomes "612345678". Because "00"
            // was handled above, what remains here never starts with 0; a lone "0" becomes empty.
            if(fullnumber.startsWith("0"))
                fullnumber = fullnumber.substring(1);
            // Candidate reading of the digits as if they already began with a country code.
            String tmpnumber="+"+fullnumber;
            // Tried before the home country's options, so digits that begin with any table code
            // followed by one of its groups are kept as international even if they would also fit
            // the home country. E.g. "447712345678" gives "+447712345678" via "+44" and "77",
            // whatever the reference number was.
            if((matchesKnownPrefix(tmpnumber)))
            {
                // Same string as tmpnumber.
                pnumber = "+"+fullnumber;
            } else
            {
                // Reached only when the digits do not already look international. The home entry's
                // options are scanned in order, and the first group that starts the digits wins.
                // E.g. reference "+31612345678" with fullnumber "0612345678": stripping gives
                // "612345678", "+612345678" matches no code-plus-group (Australia's "+61" needs
                // "4" next), Netherlands' "6" matches, and the result is "+31612345678".
                for(int i = 0; i < cd.options.length; i++)
                    if(fullnumber.startsWith(cd.options[i]))
                    {
                        // Returns at once with the home code joined directly to the stripped
                        // digits; no separator is added, and the group that matched is not
                        // removed.
                        pnumber = cd.value+fullnumber;
                        return pnumber;
                    }
                // Fallback when no home group matches: the digits get a bare "+" as if they
                // already began with a country code, although the check above found no
                // code-and-group match; the home code is not used.
                pnumber = fullnumber = "+"+fullnumber;
            }
        }
        // Reached for the "+", "00" and fallback cases, and holds the rewritten number rather than
        // the reference number passed in.
        return pnumber;
    }

    /**
     * Answers whether number starts with some entry's value immediately followed by one of that
     * entry's options, checking every entry rather than only the home one. The result is a plain
     * yes or no, so enumeration order and overlapping codes change only how soon it returns, not
     * the answer.
     */
    private boolean matchesKnownPrefix(String number){
        // Several entries may have a value that prefixes number (shared or nested codes), and each
        // gets its groups checked until one matches.
        for(Enumeration e = countries.elements(); e.hasMoreElements();){
            FormData fd = (FormData)e.nextElement();
            // Tests the code alone first, so the groups of entries whose code does not fit are
            // skipped.
            if(number.startsWith(fd.value)){
                for(int i = 0; i < fd.options.length; i++){
                    // Builds code plus group on each try, e.g. "+44" + "77" = "+4477", and
                    // requires number to start with it; since every value begins with "+", number
                    // must carry the "+" for any match.
                    if(number.startsWith(fd.value+fd.options[i]))
                        return true;
                }
            }
        }
        // No entry's code and group together prefix number, which includes the case where number
        // is too short to hold any code.
        return false;
    }
}
