/*
 * Checks an end-user token by trying each registered version-specific validator in turn and
 * returning the first verdict from one that could parse the token. The single instance is built
 * while the class initializes. It scans a fixed package with Reflections for classes carrying
 * @TokenValidator, sorts them by ascending order() and creates each through its no-argument
 * constructor into tokenValidatorList. checkToken then walks that list: a result with tokenIllegal
 * set means the format was not recognised and the loop moves on, while any other result, valid or
 * not, is returned. main is a command-line harness driven by system properties.
 */
package tech.quamemex.euser.live.tokenvalidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.quamemex.euser.live.tokenvalidator.annotation.TokenValidator;
import tech.quamemex.euser.live.tokenvalidator.bean.EndUserTokenValidateResult;
import tech.quamemex.euser.live.tokenvalidator.bean.ValidatorCheckResultEndUser;
import tech.quamemex.euser.live.tokenvalidator.enums.ValidateResultStatusCodeEnum;
import tech.quamemex.euser.live.tokenvalidator.tool.Validator;

public class EndUserTokenValidator {

    private static final Logger logger = LoggerFactory.getLogger(EndUserTokenValidator.class);

    // 该类为单例类
    private static EndUserTokenValidator singleInstance = new EndUserTokenValidator();

    // token校验器扫描的包路径
    private static final String TOKEN_VALIDATOR_SCAN_PACKAGE = "tech.quamemex.euser.live.tokenvalidator.validatorimpl";

    // 不同版本的token，有对应的token校验器，设计如下：
    // 1. token校验器需实现ITokenValidator接口，并添加注解
    // 2. 定义TokenValidator注解，并添加属性（优先级），在对应token校验器类上声明注解
    // 3. token校验方法通过遍历tokenValidatorList执行校验流程
    // 4. 在该类的初始化方法里（即init方法），根据注解属性排序，并将全部的token校验器放入本集合
    private List<ITokenValidator> tokenValidatorList;

    /**
     * 获取该类的实例
     */
    public static EndUserTokenValidator getInstance() {
        return singleInstance;
    }

    /**
     * 不允许外部直接创建
     */
    private EndUserTokenValidator() {
        try {
            // Only the two checked reflection exceptions are caught and logged; the instance is
            // still created, holding the validators added before the failure.
            init();
        } catch (InstantiationException | IllegalAccessException e) {
            logger.error("euser tokenValidator init failed", e);
        }
    }

    /**
     * 检验token
     *
     * @param token   token
     * @param mac     如果是hms的用户，请设置为null
     * @param loginId 如果是2.x的用户，请设置为null
     * @throws IllegalArgumentException 当参数token为null或""，token不可解析为3.x或2.x版本时抛出，表示传参错误
     */
    public EndUserTokenValidateResult checkToken(String token, String mac, String loginId) {
        // Both guards run before any validator. At least one of mac and loginId must be non-empty,
        // even though each validator compares only one of them, chosen by the token's version.
        if (Validator.isNullOrEmpty(token)) {
            throw new IllegalArgumentException("token is null or empty");
        }

        if (Validator.isNullOrEmpty(mac) && Validator.isNullOrEmpty(loginId)) {
            throw new IllegalArgumentException("both mac and loginId are null or empty");
        }

        ValidatorCheckResultEndUser result = null;
        // 遍历token校验器
        for (ITokenValidator tokenValidator : tokenValidatorList) {
            // Only tokenIllegal decides whether to continue. With orders 100 (3.x) and 200 (2.x),
            // a 2.x token first fails 3.x parsing, comes back illegal, and is then parsed by the
            // 2.x validator. An expired 3.x token returns at once with status EXPIRED.
            result = tokenValidator.checkToken(token, mac, loginId);
            if (!result.isTokenIllegal()) { // 返回结果表明token非非法，即该token被该校验器识别出了，于是退出本循环
                return result;
            }
        }

        // Reached when every validator marked the token illegal or the list is empty, so an
        // unparsable token surfaces as the same exception type as a bad argument.
        throw new IllegalArgumentException("token isn't parsable");
    }

    /**
     * 初始化
     */
    private void init() throws InstantiationException, IllegalAccessException {
        tokenValidatorList = new ArrayList<>();
        // Only classes in TOKEN_VALIDATOR_SCAN_PACKAGE that carry the annotation are registered.
        Reflections reflections = new Reflections(TOKEN_VALIDATOR_SCAN_PACKAGE);
        Set<Class<?>> set = reflections.getTypesAnnotatedWith(TokenValidator.class);

        // 根据TokenValidator注解的属性排序，保证不同版本的token校验及其优先级，并使用升序排序
        List<Class> orderedList = sortTokenValidatorClass(set);

        for (Class tokenValidatorClass : orderedList) {
            // Each class needs an accessible no-argument constructor for newInstance and must
            // implement ITokenValidator; a failed cast throws ClassCastException, which the
            // constructor does not catch.
            tokenValidatorList.add((ITokenValidator) tokenValidatorClass.newInstance());
        }
    }

    /**
     * 排序token检验器
     */
    private List<Class> sortTokenValidatorClass(Set<Class<?>> set) {
        // Copies the set into a list so it can be sorted; Collections.sort is stable, so
        // validators with equal order() keep the set's iteration order.
        List<Class> list = new ArrayList<>(set);
        Collections.sort(list, new Comparator<Class>() {
            @Override
            public int compare(Class o1, Class o2) {
                TokenValidator anno1 = (TokenValidator) o1.getAnnotation(TokenValidator.class);
                TokenValidator anno2 = (TokenValidator) o2.getAnnotation(TokenValidator.class);
                // Integer.compare orders 100 before 200 without the overflow risk of subtracting;
                // the getAnnotation casts rely on every class in the set carrying @TokenValidator.
                return Integer.compare(anno1.order(), anno2.order());
            }
        });

        return list;
    }

    /**
     * Reads token, mac and loginId from system properties and prints the verdict plus status code,
     * description and expiry; argument and parse errors are printed rather than thrown.
     */
    public static void main(String[] args) {
        String mac = System.getProperty("mac");
        String loginId = System.getProperty("loginId");
        String token = System.getProperty("token");

        try {
            EndUserTokenValidateResult result = EndUserTokenValidator.getInstance().checkToken(token, mac, loginId);
            // Any status other than VALID, such as MAC_MISMATCH or EXPIRED, prints as invalid, and
            // the detail line follows either way.
            if (result.getStatusCode() == ValidateResultStatusCodeEnum.VALID.getStatusCode()) {
                System.out.println("token is valid");
            } else {
                System.out.println("token is invalid");
            }

            System.out.println(String.format("token validate result: statusCode=%s, statusDescription=%s, expiredTime=%s",
                    result.getStatusCode(), result.getStatusDescription(), result.getExpiredTime()));
        } catch (IllegalArgumentException e) {
            System.out.println(String.format("api argument is illegal: %s", e.getMessage()));
        }
    }
}
