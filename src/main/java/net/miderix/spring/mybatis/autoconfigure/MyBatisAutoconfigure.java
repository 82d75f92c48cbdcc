/*
 * Spring Boot auto-configuration that runs after DataSource auto-configuration when the JDBC,
 * MyBatis-Spring and transaction classes are on the classpath, and adds a SqlSessionTemplate over
 * an existing SqlSessionFactory and a DataSource-backed transaction manager, each only if its
 * input bean exists.
 */
package net.miderix.spring.mybatis.autoconfigure;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
@EnableTransactionManagement
@ConditionalOnClass({ DataSource.class, SqlSessionTemplate.class, SqlSessionFactory.class,
		PlatformTransactionManager.class })
public class MyBatisAutoconfigure {

	// Bean name under which the transaction manager below is registered, so a qualifier with this
	// value selects it.
	public static final String DEFAULT_TRANSACTION_MANAGER_BEAN_NAME = "defaultTransactionManager";

	// Skipped when the application already defines any SqlSessionTemplate.
	@Bean
	@ConditionalOnMissingBean({ SqlSessionTemplate.class })
	@ConditionalOnBean({ SqlSessionFactory.class })
	public SqlSessionTemplate sqlSessionTemplate(final SqlSessionFactory sqlSessionFactory) {
		return new SqlSessionTemplate(sqlSessionFactory);
	}

	// Has no missing-bean condition, so it is registered even beside other transaction managers.
	@Bean(DEFAULT_TRANSACTION_MANAGER_BEAN_NAME)
	@ConditionalOnBean(DataSource.class)
	public PlatformTransactionManager defaultTransactionManager(final DataSource dataSource) {
		return new DataSourceTransactionManager(dataSource);
	}
}
