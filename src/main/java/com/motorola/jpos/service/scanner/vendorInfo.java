/*
 * Holds vendor and device identity values in two sets: defaults, which start as fixed strings and
 * can be replaced through the setDefault methods, and current values, which the getters return.
 * The constructor copies the defaults into the current values through getVendorInfo and
 * setVendorDefaults, and later default changes reach the getters only after setVendorDefaults is
 * called again. printInfo writes both sets to standard output, and the vendor path is only stored
 * and returned.
 */
package com.motorola.jpos.service.scanner;

// ---------------------------------------------------------------------------------------------------------------------
public class vendorInfo
    {
    // --- Default Values ------------------------------------------------------------------------------------------
    private String _strJPOSVendorPath = "JPOS_VendorInfo.xml";
    /**
     * Default values; each setDefault method replaces one, and setVendorDefaults copies them all
     * into the current fields.
     */
    private String _strDefaultVid = "05E0";
    private String _strDefaultVid2 = "0000";
    private String _strDefaultPid = "0000";
    private String _strDefaultCompanyName = "Contoso";
    private String _strDefaultShortName = "Con";
    private String _strDefaultLogoPath = "C:\\Contoso\\JPOS\\Logo";
    private String _strDefaultLicPath = "C:\\Contoso\\JPOS\\Software";
    // -------------------------------------------------------------------------------------------------------------
    private String _strVid;
    /**
     * Current values, null until the constructor's copy; the getters return these rather than the
     * defaults.
     */
    private String _strVid2;
    private String _strPid;
    private String _strCompanyName;
    private String _strShortName;
    private String _strLogoPath;
    private String _strLicPath;

    public vendorInfo()
        {
        // Fills the current values, so right after construction no getter returns null.
        this.getVendorInfo();
        }

    /**
     * Prints the current values first, then the defaults; the two differ only after a setDefault
     * call not yet followed by setVendorDefaults.
     */
    public void printInfo()
        {
        System.out.println("Current Settings:");
        System.out.println(" ");
        System.out.println("Product ID: " + getPid());
        System.out.println("Vendor ID:" + getVid());
        System.out.println("Vendor ID2:" + getVid2());
        System.out.println("Company Name: " + getCompanyName());
        System.out.println("Company Abbr.: " + getShortName());
        System.out.println("Logo Path: " + getLogoPath());
        System.out.println("Software Path: " + getLicPath());
        System.out.println(" ");
        System.out.println("Defaults:");
        System.out.println(" ");
        System.out.println("Product ID: " + _strDefaultPid);
        System.out.println("Vendor ID:" + _strDefaultVid);
        System.out.println("Vendor ID2:" + _strDefaultVid2);
        System.out.println("Company Name: " + _strDefaultCompanyName);
        System.out.println("Company Abbr.: " + _strDefaultShortName);
        System.out.println("Logo Path: " + _strDefaultLogoPath);
        System.out.println("Software Path: " + _strDefaultLicPath);
        System.out.flush();
        }

    public String getJPOSVendorPath()
        {
        return(_strJPOSVendorPath);
        }

    public String getVid()
        {
        return(_strVid);
        }

    public String getVid2()
        {
        return(_strVid2);
        }

    public String getPid()
        {
        return(_strPid);
        }

    public String getCompanyName()
        {
        return(_strCompanyName);
        }

    public String getShortName()
        {
        return(_strShortName);
        }

    public String getLogoPath()
        {
        return(_strLogoPath);
        }

    public String getLicPath()
        {
        return(_strLicPath);
        }

    /**
     * Only stores the path; in this class nothing but getJPOSVendorPath reads it.
     */
    public void setJPOSVendorPath(String key)
        {
        _strJPOSVendorPath = key;
        }

    public void setDefaultVid(String Vid)
        {
        _strDefaultVid = Vid;
        }

    public void setDefaultVid2(String Vid2)
        {
        _strDefaultVid2 = Vid2;
        }

    public void setDefaultPid(String Pid)
        {
        _strDefaultPid = Pid;
        }

    public void setDefaultCompanyName(String CompanyName)
        {
        _strDefaultCompanyName = CompanyName;
        }

    public void setDefaultShortName(String ShortName)
        {
        _strDefaultShortName = ShortName;
        }

    public void setDefaultLogoPath(String LogoPath)
        {
        _strDefaultLogoPath = LogoPath;
        }
    
    public void setDefaultLicPath(String LicPath)
        {
        _strDefaultLicPath = LicPath;
        }
    
    /**
     * Only loads the defaults; nothing is printed before the flush.
     */
    private void getVendorInfo()
        {
        setVendorDefaults();
        System.out.flush();
        }

    /**
     * Public, so it can be called again to pick up defaults changed after construction.
     */
    public void setVendorDefaults()
        {
        _strVid = _strDefaultVid;
        _strVid2 = _strDefaultVid2;
        _strPid = _strDefaultPid;
        _strCompanyName = _strDefaultCompanyName;
        _strShortName = _strDefaultShortName;
        _strLogoPath = _strDefaultLogoPath;
        _strLicPath = _strDefaultLicPath;
        }
}
