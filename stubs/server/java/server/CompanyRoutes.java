/*
 * Part of the stand-in for the app's server (see AppServer): company onboarding
 * (OpenCompanyActivity → OpenCompanyConfirmActivity) — the licence and photos (uploaded through
 * imgUploadUrl), then the settlement account, its bank, branch and region, and the shop's
 * industry; with the lists of banks, branches and industries the confirm screen offers.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class CompanyRoutes implements AppServer.Area {

    /** Application status (sr_status): 0 none yet, 4 step one kept, 5 submitted for review. */
    static final int NONE = 0, STEP_ONE = 4, SUBMITTED = 5;
    /** Account types: 1 company account, 2 the holder's own card. */
    static final String COMPANY_ACCOUNT = "1", PRIVATE_ACCOUNT = "2";

    private State state;
    /** Applications by user id. */
    private final Map<Integer, Company> companies = new HashMap<>();

    /** One company's application, with CompanyBean's sr_ fields. */
    static final class Company {
        int status = NONE;
        String merName = "";
        String address = "";
        String licenseCode = "";
        String licensePhoto = "";
        String companyPhoto = "";
        String bkLicensePhoto = "";
        String accountType = "";
        String shortName = "";
        String bankNo = "";
        String cardAccountName = "";
        String accountTel = "";
        /** The bank (seed bank), the branch (bank: its number, name), the industry and the county. */
        JsonObject bank;
        JsonObject branch;
        JsonObject industry;
        String county = "";
    }

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("authCompanyAuthUrl", Routes.USER, this::application);
        routes.add("companyAuthStepOneUrl", Routes.USER, this::stepOne);
        routes.add("companyBankListUrl", Routes.OPEN, this::banks);
        routes.add("authCardBranchUrl", Routes.OPEN, this::branches);
        routes.add("shopCategoryUrl", Routes.OPEN, this::industries);
        routes.add("companyAuthStepTwoUrl", Routes.USER, this::stepTwo);
    }

    private Company company(User user) {
        return companies.computeIfAbsent(user.id, k -> new Company());
    }

    private static JsonObject nameCode(String name, String code) {
        JsonObject bean = new JsonObject();
        bean.addProperty("name", name);
        bean.addProperty("code", code);
        return bean;
    }

    /** The province, city and county (sa_code, sa_name) of a county code, null if unknown. */
    private JsonObject[] county(String code) {
        for (JsonElement province : state.seedArray("regions")) {
            for (JsonElement city : province.getAsJsonObject().getAsJsonArray("children")) {
                for (JsonElement county : city.getAsJsonObject().getAsJsonArray("children")) {
                    if (county.getAsJsonObject().get("sa_code").getAsString().equals(code)) {
                        return new JsonObject[]{province.getAsJsonObject(), city.getAsJsonObject(), county.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject region(JsonObject[] county, int level) {
        return county == null ? nameCode("", "")
                : nameCode(county[level].get("sa_name").getAsString(), county[level].get("sa_code").getAsString());
    }

    /** OpenCompanyActivity: sr_status and the sr_ fields kept, sr_county (pro, city, county: name, code). */
    private Answer application(Request request) {
        User user = request.user();
        if (!user.verified()) {
            return Answer.fail(400, "请先完成实名认证");
        }
        Company company = company(user);
        JsonObject data = new JsonObject();
        data.addProperty("sr_status", company.status);
        data.addProperty("sr_mer_name", company.merName);
        data.addProperty("sr_address", company.address);
        data.addProperty("sr_license_code", company.licenseCode);
        data.addProperty("sr_license_photo", company.licensePhoto);
        data.addProperty("sr_company_photo", company.companyPhoto);
        data.addProperty("sr_bk_license_photo", company.bkLicensePhoto);
        data.addProperty("sr_account_type", company.accountType);
        data.addProperty("sr_short_name", company.shortName);
        data.addProperty("sr_bank_no", company.bankNo);
        data.addProperty("sr_card_account_name", company.cardAccountName);
        data.addProperty("sr_account_tel", company.accountTel);
        data.addProperty("sr_bank_name", company.bank == null ? "" : company.bank.get("name").getAsString());
        data.addProperty("sr_bank_id", company.bank == null ? "" : company.bank.get("code").getAsString());
        if (company.branch != null) {
            data.add("sr_contact_line", nameCode(company.branch.get("name").getAsString(), company.branch.get("bank").getAsString()));
        }
        if (company.industry != null) {
            data.add("sr_industry_id", company.industry);
        }
        JsonObject[] county = county(company.county);
        JsonObject srCounty = new JsonObject();
        srCounty.add("pro", region(county, 0));
        srCounty.add("city", region(county, 1));
        srCounty.add("county", region(county, 2));
        data.add("sr_county", srCounty);
        return Answer.ok("获取成功", data);
    }

    /** An uploaded file's path, as imgUploadUrl answered it. */
    private boolean uploaded(String path) {
        return !path.isEmpty() && state.files.containsKey(path);
    }

    /**
     * OpenCompanyActivity: mer_name, address, license_code, license_photo, company_photo,
     * bk_license_photo, account_type (1 company account, 2 own card).
     */
    private Answer stepOne(Request request) {
        User user = request.user();
        Company company = company(user);
        String accountType = request.param("account_type");
        String licenseCode = request.param("license_code").trim().toUpperCase();
        if (!user.verified()) {
            return Answer.fail(400, "请先完成实名认证");
        }
        if (company.status == SUBMITTED) {
            return Answer.fail(400, "资料已提交审核，请勿重复提交");
        }
        if (!accountType.equals(COMPANY_ACCOUNT) && !accountType.equals(PRIVATE_ACCOUNT)) {
            return Answer.fail(400, "请选择结算账户类型");
        }
        if (request.param("mer_name").trim().isEmpty() || request.param("address").trim().isEmpty()) {
            return Answer.fail(400, "请填写商户名称和经营地址");
        }
        if (!licenseCode.matches("[0-9A-Z]{18}")) {
            return Answer.fail(400, "营业执照编码不正确");
        }
        if (!uploaded(request.param("license_photo")) || !uploaded(request.param("company_photo"))
                || !uploaded(request.param("bk_license_photo"))) {
            return Answer.fail(400, "请上传营业执照、开户证明和门头照");
        }
        company.merName = request.param("mer_name").trim();
        company.address = request.param("address").trim();
        company.licenseCode = licenseCode;
        company.licensePhoto = request.param("license_photo");
        company.companyPhoto = request.param("company_photo");
        company.bkLicensePhoto = request.param("bk_license_photo");
        company.accountType = accountType;
        company.status = STEP_ONE;
        return Answer.ok("企业信息已保存", new JsonObject());
    }

    /** OpenCompanyConfirmActivity: level 1, the banks (KaihuBankListBean: bank the bank's code, name). */
    private Answer banks(Request request) {
        JsonArray banks = new JsonArray();
        for (JsonElement bank : state.seedArray("banks")) {
            JsonObject bean = new JsonObject();
            bean.add("bank", bank.getAsJsonObject().get("code"));
            bean.add("name", bank.getAsJsonObject().get("name"));
            banks.add(bean);
        }
        return Answer.ok("获取成功", banks);
    }

    /** A seed branch (bank: its number) of the bank with this code in the city with this code. */
    private JsonArray branchesOf(String bankCode, String cityCode) {
        JsonArray branches = new JsonArray();
        for (JsonElement branch : state.seedObject("company").getAsJsonArray("branches")) {
            JsonObject seed = branch.getAsJsonObject();
            if (seed.get("bank_code").getAsString().equals(bankCode) && seed.get("city").getAsString().equals(cityCode)) {
                JsonObject bean = new JsonObject();
                bean.add("bank", seed.get("no"));
                bean.add("name", seed.get("name"));
                branches.add(bean);
            }
        }
        return branches;
    }

    /** OpenCompanyConfirmActivity: level 2, code (the city), bank (the bank's code): its branches there. */
    private Answer branches(Request request) {
        JsonArray branches = branchesOf(request.param("bank"), request.param("code"));
        return branches.size() == 0 ? Answer.fail(400, "该地区暂无可选支行") : Answer.ok("获取成功", branches);
    }

    /** The industries (BankListBean: id, name, code) of level 1, or the sub-industries of the level-1 code. */
    private JsonArray industriesOf(int level, String code) {
        JsonArray industries = new JsonArray();
        for (JsonElement element : state.seedObject("company").getAsJsonArray("industries")) {
            JsonObject industry = element.getAsJsonObject();
            if (level == 1) {
                industry.remove("children");
                industries.add(industry);
            } else if (level == 2 && industry.get("code").getAsString().equals(code)) {
                return industry.getAsJsonArray("children");
            }
        }
        return industries;
    }

    /** OpenCompanyConfirmActivity: level, and for level 2 code, the code of its level-1 industry. */
    private Answer industries(Request request) {
        JsonArray industries = industriesOf(request.param("level").equals("2") ? 2 : 1, request.param("code"));
        return industries.size() == 0 ? Answer.fail(400, "暂无行业类别") : Answer.ok("获取成功", industries);
    }

    /**
     * OpenCompanyConfirmActivity: short_name, bank_no, card_account_name, account_tel,
     * industry_id (a level-2 code), county (its code), contact_no (the branch), bank_name, account_type.
     */
    private Answer stepTwo(Request request) {
        Company company = company(request.user());
        JsonObject industry = null;
        for (JsonElement level1 : state.seedObject("company").getAsJsonArray("industries")) {
            for (JsonElement level2 : level1.getAsJsonObject().getAsJsonArray("children")) {
                if (level2.getAsJsonObject().get("code").getAsString().equals(request.param("industry_id"))) {
                    industry = level2.getAsJsonObject();
                }
            }
        }
        JsonObject bank = null;
        for (JsonElement element : state.seedArray("banks")) {
            bank = element.getAsJsonObject().get("name").getAsString().equals(request.param("bank_name")) ? element.getAsJsonObject() : bank;
        }
        JsonObject[] county = county(request.param("county"));
        JsonObject branch = null;
        if (bank != null && county != null) {
            for (JsonElement element : branchesOf(bank.get("code").getAsString(), county[1].get("sa_code").getAsString())) {
                branch = element.getAsJsonObject().get("bank").getAsString().equals(request.param("contact_no")) ? element.getAsJsonObject() : branch;
            }
        }
        if (company.status == NONE) {
            return Answer.fail(400, "请先填写企业信息");
        }
        if (company.status == SUBMITTED) {
            return Answer.fail(400, "资料已提交审核，请勿重复提交");
        }
        if (request.param("short_name").trim().isEmpty() || request.param("card_account_name").trim().isEmpty()) {
            return Answer.fail(400, "请填写商户简称和开户主体");
        }
        if (!request.param("bank_no").matches("\\d{8,30}")) {
            return Answer.fail(400, "请输入正确的银行账号");
        }
        if (!request.param("account_tel").matches(AccountRoutes.PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        if (industry == null) {
            return Answer.fail(400, "请选择店铺类型");
        }
        if (county == null) {
            return Answer.fail(400, "请选择开户省市");
        }
        if (branch == null) {
            return Answer.fail(400, "请选择开户支行");
        }
        company.shortName = request.param("short_name").trim();
        company.bankNo = request.param("bank_no");
        company.cardAccountName = request.param("card_account_name").trim();
        company.accountTel = request.param("account_tel");
        company.industry = industry;
        company.county = request.param("county");
        company.bank = bank;
        company.branch = branch;
        company.status = SUBMITTED;
        return Answer.ok("提交成功，请等待审核", new JsonObject());
    }
}
