/*
 * Runs the Live upgrade through a singleton: execute compares the installed modelbuilder folder
 * with the new one unpacked under temp/liveupdate. It then reads the current version from
 * GlobalConfiger and the target from version.xml. Next it loads every VersionUpdate in the impl
 * package, sorts them by start version and runs those whose match accepts the range. Versions and
 * the collected steps live in static fields, so setUpdateVersion must run before upgrade. A failed
 * step, a failed init or a copy error ends the process through exitUpgrade, and a finished upgrade
 * from a 1.x version exits after asking for a restart.
 */
package com.callaria.live.version;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.config.entity.BehaviorTemplate;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.impl.GlobalConfiger;
import com.callaria.live.util.ClassUtil;
import com.callaria.live.util.FileHelper;
import com.callaria.live.version.impl.VersionUpdate1_6To2_1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Live版本管理器
 *
 */
public class VersionManager {
    /**
     * Both paths are built from the work.dir system property, read once at class load;
     * AbstractVersionUpdate copies them into each step when the step is constructed.
     */
    public static String newModelBuilderDir = System.getProperty("work.dir") + "/temp/liveupdate/conf/modelbuilder";
    public static String oldModelBuilderDir = System.getProperty("work.dir") + "/conf/modelbuilder";

    private static Log logger = LogFactory.getLog(VersionManager.class);
    private static VersionManager instance = new VersionManager();
    private static List<VersionUpdate> allVersionUS = new ArrayList<VersionUpdate>();
    private static Map<String, String> propertys;

    private static Scanner scanner = new Scanner(System.in);

    /**
     * Levels understood by outMessage: -1 reaches logger.error, -2 debug, 0 info and 1 standard
     * output.
     */
    private static int ERROR = -1;
    private static int INFO = 0;
    private static int DEBUG = -2;
    private static int SYSTEM_OUT = 1;

    // 记录升级版本起始值
    private static String start_version = "";
    /**
     * Target version read from version.xml. If loading throws before either field is set, both
     * stay empty, execute sees them as equal and no upgrade runs.
     */
    private static String end_version = "";

    /**
     * 构造函数
     */
    private VersionManager() {
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static VersionManager getInstance() {
        return instance;
    }

    /**
     * 执行版本升级（a.确定需要哪版本进行升级b.划分升级步骤c.执行相应升级
     */
    public void execute() {
        // Nothing happens unless the new modelbuilder folder exists and has at least one entry;
        // listFiles returns null when the path is not a readable directory.
        File newModelbuilderFile = new File(newModelBuilderDir);
        if (!newModelbuilderFile.exists() || newModelbuilderFile.listFiles() == null
                || newModelbuilderFile.listFiles().length == 0) {
            return;
        }
        // When the installed folder is missing or empty, the new one is copied over as it is and
        // no version steps run; a copy failure ends the process through exitUpgrade.
        File modelbuilderFile = new File(oldModelBuilderDir);
        if (!modelbuilderFile.exists() || modelbuilderFile.listFiles().length == 0) {
            try {
                FileHelper.doCopy(newModelBuilderDir, oldModelBuilderDir, true);
            } catch (IOException e) {
                System.out.println("灵动版本升级失败，原因为" + e);
                exitUpgrade();
            }
            return;
        }
        //设置升级的版本号
        setUpdateVersion();

        //升级的版本相同时，不需要升级
        if (start_version.equalsIgnoreCase(end_version)) {
            return;
        }

        logger.info("灵动版本需要进行升级，升级可能需要较长时间，请耐心等待。。。");

        // 初始化版本升级对象
        initVersionUpgrade();
        // 执行升级。
        upgrade(start_version, end_version);
    }

    /**
     * Blocks until a line arrives on standard input, then calls System.exit(0) from finally even
     * if reading fails, so the caller never continues past it.
     */
    private void exitUpgrade() {
        System.out.println("按任意键退出...........");
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
            br.readLine();
        } catch (IOException e) {
        } finally {
            System.exit(0);
        }
    }

    /**
     * 初始化版本升级对象
     */
    private void initVersionUpgrade() {
        // Instantiates each class ClassUtil.getClasses returns for the impl package, skipping the
        // interface by name; createVersionUpdata drops anything that is not a VersionUpdate or
        // cannot be built.
        for (Class clazz : ClassUtil.getClasses("com.callaria.live.version.impl")) {
            if (clazz.getCanonicalName().equals("com.callaria.live.version.VersionUpdate")) {
                continue;
            }
            VersionUpdate versionU = createVersionUpdata(clazz);
            if (versionU != null)
                allVersionUS.add(versionU);
        }

        //版本顺序排序
        for (int i = 0; i < allVersionUS.size(); i++) {
            for (int j = i + 1; j < allVersionUS.size(); j++) {
                double startV1 = getVersion(allVersionUS.get(i).getStartVersion(), "");
                double startV2 = getVersion(allVersionUS.get(j).getStartVersion(), "");

                if (startV1 > startV2) {
                    VersionUpdate temp = allVersionUS.get(i);
                    allVersionUS.set(i, allVersionUS.get(j));
                    allVersionUS.set(j, temp);
                }
            }
        }
    }

    /**
     * 执行升级
     *
     * @param startVersion
     * @param version
     */
    private void upgrade(String startVersion, String version) {
        List<VersionUpdate> versionUS = findeVersionUpdatas(allVersionUS, startVersion, version);

        if (versionUS.size() == 0) {
            outMessage("没找到合适的升级动作，或者从版本" + startVersion + "到版本" + version + "不需要额外的升级操作。", INFO);
            return;
        }

        // Only the first matched step gets onInitVersionManager; a false result stops the upgrade
        // before any step runs.
        boolean needInit = true;
        for (VersionUpdate versionU : versionUS) {
            boolean initSuccess = true;
            if (needInit)
                initSuccess = versionU.onInitVersionManager();

            needInit = false;

            if (!initSuccess) {
                System.out.println("灵动版本升级失败，初始化文件失败");
                exitUpgrade();
                return;
            }

            // Following the VersionUpdate contract, -1 is a failure that ends the process, 0 a
            // clean run, and any other value the count of exceptions met; only the 1.6-to-2.1 step
            // has its warnings written out.
            int num = versionU.startUpgrade();

            if (num == -1) {
                outMessage("[" + versionU.getStartVersion() + "->" + versionU.getVersion() + "]升级失败。" + versionU.getMessage(),
                        ERROR);
                outMessage("终止升级。", INFO);
                exitUpgrade();
            } else if (num == 0) {
                outMessage("[" + versionU.getStartVersion() + "->" + versionU.getVersion() + "]升级完成。", INFO);

                if (versionU instanceof VersionUpdate1_6To2_1) {
                    PrintWarnInfo((VersionUpdate1_6To2_1) versionU);
                }

            } else {
                outMessage("[" + versionU.getStartVersion() + "->" + versionU.getVersion() + "]升级完成，升级过程中出现[" + num
                        + "]次异常。" + (versionU.getMessage() == null ? "" : versionU.getMessage()), INFO);

                if (versionU instanceof VersionUpdate1_6To2_1) {
                    PrintWarnInfo((VersionUpdate1_6To2_1) versionU);
                }
            }
        }
        // The temp upgrade folder is deleted only after every step has returned, because a -1
        // exits first and leaves the folder in place.
        String tempFile = System.getProperty("work.dir") + "/temp/liveupdate";
        outMessage("删除live升级文件夹：" + tempFile, INFO);
        FileHelper.deleteAllFile(tempFile);
        outMessage("从版本" + startVersion + "到版本" + version + "所有可用升级步骤已经都执行完成。当前版本：" + version, INFO);

        // A start version beginning with 1. makes the process exit with -1 after printing the
        // restart notice.
        if (startVersion.startsWith("1.")) {
            System.out.println("需要重启Coss以完成升级");
            System.exit(-1);
        }
    }

    /**
     * 输出警告信息到文件
     *
     * @param ver
     */
    public void PrintWarnInfo(VersionUpdate1_6To2_1 ver) {
        // No file is written and nothing is printed when there is nothing to warn about.
        if (ver.warnEffects.size() == 0 && ver.warnBehaviors.size() == 0)
            return;

        String message = "[" + ver.getStartVersion() + "->" + ver.getVersion() + "]升级完成后警告信息：\n";

        if (ver.warnEffects.size() > 0) {
            message += ">>>>>>>>>>>>>>>>>>>>>以下渲染信息未在当前版本中找到，需要用户手动配置到当前版本：\n";
            for (Effect e : ver.warnEffects) {
                message += "[渲染ID：" + e.getId() + "  渲染名称：" + e.getName() + "]\n";
            }
        }
        if (ver.warnBehaviors.size() > 0) {
            message += ">>>>>>>>>>>>>>>>>>>>>以下交互信息未在当前版本中找到，需要用户手动配置到当前版本：\n";
            for (BehaviorTemplate b : ver.warnBehaviors) {
                message += "[交互ID：" + b.getId() + "  交互名称：" + b.getName() + "]\n";
            }
        }

        // The file under work.dir is replaced on each call; write errors are only printed, and the
        // console still gets the message plus the saved location.
        File txt = new File(System.getProperty("work.dir") + "/updateWarn.txt");
        try {

            if (txt.exists()) {
                txt.delete();
                txt.createNewFile();
            }
            PrintWriter pw = new PrintWriter(txt);
            pw.print(message);
            pw.flush();
            pw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        message += "以上警告信息保存位置：%COSS_HOME%\\updateWarn.txt\n";
        System.out.println(message);
    }

    /**
     * 查找符合升级条件的升级对象
     *
     * @param versionUS
     * @param startVersion
     * @param version
     * @return
     */
    private List<VersionUpdate> findeVersionUpdatas(List<VersionUpdate> versionUS, String startVersion, String version) {
        List<VersionUpdate> resultVersionUS = new ArrayList<VersionUpdate>();
        // Wildcards become 9 so that x means the highest minor or patch: "2.x" gives "29", is
        // padded to "2900" and parses as 2.9. match receives these doubles, and the sorted order
        // of allVersionUS is kept in the result.
        double startV = getVersion(startVersion, "9");
        double endV = getVersion(version, "9");

        for (VersionUpdate v : versionUS) {
            if (v.match(startV, endV))
                resultVersionUS.add(v);
        }
        return resultVersionUS;
    }

    /**
     * Drops the dots, substitutes x, pads with zeros on the right and puts a point after the first
     * character, so only the leading digit forms the integer part. The pad loop rechecks the
     * growing length, so "1.6.x" with "9" gives "169", then "1690", which parses as 1.69.
     */
    private double getVersion(String version, String replaceChar) {
        String vStr = version.replace(".", "").replace("x", replaceChar);

        if (vStr.length() < 5) {
            for (int i = 0; i < (5 - vStr.length()); i++)
                vStr += "0";
        }

        vStr = vStr.substring(0, 1) + "." + vStr.substring(1);
        return Double.parseDouble(vStr);
    }

    /**
     * 初始化升级对象方法
     *
     * @param clazz
     * @return
     */
    private VersionUpdate createVersionUpdata(Class clazz) {
        // Needs a public no-argument constructor; an instantiation failure is printed to standard
        // output through outMessage and yields null, so that class is skipped.
        try {
            Object obj = clazz.newInstance();
            if (!(obj instanceof VersionUpdate))
                return null;

            return (VersionUpdate) clazz.newInstance();

        } catch (Exception e) {
            outMessage("升级操作实例化失败。" + e);
            return null;
        }
    }

    /**
     * 日志处理
     * 包log类
     *
     * @param message
     */
    private void outMessage(String message) {
        outMessage(message, SYSTEM_OUT);
    }

    /**
     * Chooses the output by level; an unknown level is dispatched again as INFO.
     */
    private void outMessage(String message, int level) {
        switch (level) {
            case -1:
                //错误
                logger.error(message);
            case -2:
                //调试
                if (logger.isDebugEnabled()) {
                    logger.debug(message);
                }
                break;
            case 0:
                //信息
                if (logger.isInfoEnabled()) {
                    logger.info(message);
                }
                break;
            case 1:
                //标准输出
                System.out.println(message);
                break;
            default:
                outMessage(message, INFO);
        }
    }

    /**
     * 获取某个属性值
     *
     * @param key
     * @return
     */
    public static String getProperty(String key) {
        return propertys.get(key);
    }

    public static String getStartVersion() {
        return start_version;
    }

    public static String getEndVersion() {
        return end_version;
    }


    /**
     * 设置升级开始以及结束的version版本号
     */
    public void setUpdateVersion() {
        //加载当前属性
        try {
            // The installed version comes from GlobalConfiger.load. The target is the text of
            // /system/version in the new bundle's conf/version.xml and is left unchanged if the
            // node is absent.
            GlobalConfiger config = new GlobalConfiger();
            config.load();
            start_version = config.getVersion();

            // 读取版本号，读取当前属性
            String globalCOnfigDir = newModelBuilderDir + "/conf/version.xml";
            File globalFile = new File(globalCOnfigDir);
            // A directory at that path only produces a notice and reading continues; any
            // exception, including the one for a null document, is printed and swallowed.
            if (globalFile.isDirectory()) {
                outMessage("version.xml配置不存在" + newModelBuilderDir);
            }

            Document globalDoc = XmlProcessHelper.read(globalFile, false);
            if (globalDoc == null)
                throw new IllegalArgumentException("非法的参数：doc不能为null！");
            Node node = globalDoc.selectSingleNode("/system/version");
            if (node != null)
                end_version = node.getText();

        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
