/*
 * Turns a typed phone number into an international alias and asks the MessageClient to register
 * it. On OK the number is trimmed and a leading 00 or 0 is stripped. It then gets the dial code of
 * the country that a CountryDirectory holds under countryName. Cancel calls the AppController's
 * navigate with 0 and null. The status item starts with a privacy note and later shows progress,
 * validation errors or exception text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PhoneNumberForm extends Form implements CommandListener
{
    private TextField phoneField;
    private StringItem statusItem;
    private Command cancelCommand = new Command("Hủy", Command.BACK, 1);
    private static final Command okCommand = new Command("OK", Command.OK, 1);
    private MessageClient registrar;

    private String countryName;
    private CountryDirectory countryDirectory;
    private AppController navigator;

    public PhoneNumberForm( AppController navigator, MessageClient registrar, String countryName )
    {
        super("Số điện thoại bạn");
        this.navigator = navigator;
        this.registrar = registrar;
        
        this.countryName = countryName;

        statusItem = new StringItem("Số riêng:", "Số máy của bạn là số riêng và sẽ chỉ được hiển thị khi bạn gửi tin nhắn cho họ.");

        phoneField = new TextField("Số điện thoại:", "", 19, TextField.PHONENUMBER); 
        countryDirectory = new CountryDirectory();

        append(phoneField);
        append(statusItem);

        addCommand(cancelCommand);

        addCommand(okCommand);
        setCommandListener(this);
    }

    public final void setStatus(String status)
    {
        statusItem.setText(status);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        try
        {
            if(command == okCommand)
            {
                String alias = phoneField.getString().trim();
                // A country name missing from the directory leaves this null; toInternational then
                // throws, and the catch below shows that error as the status text.
                FormData country = (FormData) countryDirectory.countries.get(countryName);

                // strip a leading international or trunk prefix
                if(alias.startsWith("00"))
                {
                    // "00" has to be tested before "0"; otherwise one zero of a double-zero prefix
                    // would remain.
                    alias = alias.substring(2);
                }
                else if(alias.startsWith("0"))
                {
                    alias = alias.substring(1);
                }
                alias = toInternational(alias, country);

                // After conversion, results of four characters or fewer are rejected. The alias is
                // stored through the static setAlias before register is called.
                if(alias.length() > 4 && !alias.equals("-1"))
                {
                    statusItem.setText("Đang đăng ký...");
                    MessageClient.setAlias(alias);

                    registrar.register(alias);

                } 
                else
                {
                    statusItem.setText("Số này không hợp lệ ...");
                }
            }
            else if(command == cancelCommand)
            {
                navigator.navigate(0, null);
            }
        }
        catch(Exception e)
        {
            // Any failure, such as an unknown country, is shown to the user as the exception's
            // text.
            statusItem.setText(e.toString());
        }
    }

    /** prefixes the number with the country's dial code unless it already carries it */
    private static String toInternational(String number, FormData country)
    {
        if(number.startsWith(country.value))
        {
            return number;
        }
        // A number that already starts with the dial code minus its first character only gets a
        // "+" in front of it.
        if(number.startsWith(country.value.substring(1)))
        {
            return "+" + number;
        }
        if(number.length() > 4)
        {
            for(int i = 0; i < country.options.length; i++)
            {
                if(number.startsWith(country.options[i]))
                {
                    return country.value + number;
                }
            }
        }
        // The remaining cases drop a leading "+" before the dial code is prepended.
        if(number.startsWith("+"))
        {
            number = number.substring(1);
        }
        return country.value + number;
    }
}
